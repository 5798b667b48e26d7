// Stand-in for IndicatorSeekBar (com.warkiz.widget), which no registry here serves: see IndicatorSeekBar.java.
package com.warkiz.widget;

/** Where the bar stands while it moves: the text of the tick under the thumb. */
public class SeekParams {
    public final String tickText;

    SeekParams(String tickText) {
        this.tickText = tickText;
    }
}
