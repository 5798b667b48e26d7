// Stand-in for UiSettings of com.google.android.gms.maps (play-services-maps), the served map's
// gesture and control switches; nothing renders here. The app calls four Boolean setters under
// the obscured names a/b/c/d (on GoogleMap.getUiSettings()); each stores its
// flag.
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean a;
    private boolean b;
    private boolean c;
    private boolean d;

    UiSettings() {
    }

    public void a(boolean enabled) {
        a = enabled;
    }

    public void b(boolean enabled) {
        b = enabled;
    }

    public void c(boolean enabled) {
        c = enabled;
    }

    public void d(boolean enabled) {
        d = enabled;
    }
}
