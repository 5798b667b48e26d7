package ir.norsabex.lib.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import ir.norsabex.lib.R;

/**
 * A live level meter for a recording: a row of bars about a middle line, each standing for
 * an equal share of the latest wave data (the largest byte magnitude in it, 0..128, gives the
 * bar's length). The upper half and the lower
 * (mirrored) half each have a style. setWaveData may be called from the recorder's thread.
 */
public class AudioView extends View {

    public enum ShowStyle {
        /** Hollow (outlined) bars. */
        STYLE_HOLLOW_LUMP,
        /** Nothing drawn on that half. */
        STYLE_NOTHING;

        /** The style of this name; an unknown name gives STYLE_NOTHING. */
        public static ShowStyle getStyle(String name) {
            for (ShowStyle style : values()) {
                if (style.name().equals(name)) return style;
            }
            return STYLE_NOTHING;
        }
    }

    private static final int LUMP_COUNT = 32;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ShowStyle upStyle = ShowStyle.STYLE_HOLLOW_LUMP;
    private ShowStyle downStyle = ShowStyle.STYLE_NOTHING;
    private volatile byte[] waveData = new byte[0];

    public AudioView(Context context) {
        this(context, null);
    }

    public AudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(getResources().getDisplayMetrics().density);
        paint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
    }

    public ShowStyle getDownStyle() {
        return downStyle;
    }

    public void setStyle(ShowStyle upStyle, ShowStyle downStyle) {
        this.upStyle = upStyle;
        this.downStyle = downStyle;
        invalidate();
    }

    public void setWaveData(byte[] data) {
        waveData = data == null ? new byte[0] : data.clone();
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        byte[] data = waveData;
        int count = Math.min(LUMP_COUNT, data.length);
        if (count == 0) return;
        float slot = (float) getWidth() / count;
        float gap = slot / 4;
        float middle = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            // Bar i stands for its share of the data: the largest magnitude in it.
            int peak = 0;
            for (int j = i * data.length / count; j < (i + 1) * data.length / count; j++) {
                peak = Math.max(peak, Math.abs((int) data[j]));
            }
            float length = Math.min(peak, 128) / 128f * (middle - paint.getStrokeWidth());
            float left = i * slot + gap / 2;
            float right = left + slot - gap;
            if (upStyle == ShowStyle.STYLE_HOLLOW_LUMP) canvas.drawRect(left, middle - length, right, middle, paint);
            if (downStyle == ShowStyle.STYLE_HOLLOW_LUMP) canvas.drawRect(left, middle, right, middle + length, paint);
        }
    }
}
