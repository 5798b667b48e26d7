// Plain stand-in for QiblaCompassView (com.cepmuvakkit.times.view, a compass that points to the
// qibla), which no registry here serves. The app only places it in the compass bottom bar's
// layout and calls none of its members, so it is an empty view.
package com.cepmuvakkit.times.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class QiblaCompassView extends View {
    public QiblaCompassView(Context context) {
        super(context);
    }

    public QiblaCompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
