package ir.norsabex.lib.View.RoundProgress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import ir.norsabex.lib.View.RoundProgress.common.BaseRoundCornerProgressBar;

/** The rounded progress bar used for downloads: it fills from the start side (the right in RTL). */
public class RoundCornerProgressBar extends BaseRoundCornerProgressBar {

    private final RectF part = new RectF();

    public RoundCornerProgressBar(Context context) {
        this(context, null);
    }

    public RoundCornerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawProgress(Canvas canvas, RectF track, float fraction, Paint paint) {
        float filled = track.width() * fraction;
        if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
            part.set(track.right - filled, track.top, track.right, track.bottom);
        } else {
            part.set(track.left, track.top, track.left + filled, track.bottom);
        }
        float radius = track.height() / 2;
        canvas.drawRoundRect(part, radius, radius, paint);
    }
}
