// Stand-in for IndicatorSeekBar (com.warkiz.widget, a seek bar with ticks between a min and a max
// value), which no registry here serves: a platform SeekBar that stops on tickCount ticks spread
// evenly from min to max and reports the value of the tick under the thumb as its text.
package com.warkiz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class IndicatorSeekBar extends SeekBar {
    private float min = 0f;
    private float max = 100f;
    private int tickCount = 0;
    private OnSeekChangeListener listener;

    public IndicatorSeekBar(Context context) {
        this(context, null);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) listener.onSeeking(new SeekParams(tickText(progress)));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (listener != null) listener.onStartTrackingTouch(IndicatorSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) listener.onStopTrackingTouch(IndicatorSeekBar.this);
            }
        });
    }

    /** Ticks include both ends: 5 ticks give 4 steps. Fewer than 2 ticks: a smooth bar of 100 steps. */
    public void setTickCount(int tickCount) {
        this.tickCount = tickCount;
        super.setMax(tickCount >= 2 ? tickCount - 1 : 100);
    }

    public void setMin(float min) {
        this.min = min;
    }

    public void setMax(float max) {
        this.max = max;
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    /** The value at a position of the underlying bar, e.g. position 2 of 4 steps from 1 to 5 is 3. */
    private String tickText(int position) {
        float value = min + (max - min) * position / getMax();
        return value == Math.rint(value) ? String.valueOf(Math.round(value)) : String.valueOf(value);
    }
}
