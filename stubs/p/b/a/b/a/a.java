// Stand-in for an obscured class of an outside dependency-injection library (Koin 2, served) that
// WaitingCodeFragment calls as `p.b.a.b.a.a.a(this)` on itself (a fragment) before asking the
// result for its UserRepo. It hands on to Koin: the container the app started, as a component
// (Activity, Fragment, Service) reaches it.
package p.b.a.b.a;

import android.content.ComponentCallbacks;

import org.koin.android.ext.android.ComponentCallbackExtKt;
import org.koin.core.Koin;

public final class a {
    private a() {
    }

    /** The Koin container that this component's definitions are resolved from. */
    public static Koin a(ComponentCallbacks component) {
        return ComponentCallbackExtKt.getKoin(component);
    }
}
