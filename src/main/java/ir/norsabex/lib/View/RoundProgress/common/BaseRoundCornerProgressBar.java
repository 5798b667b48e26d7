package ir.norsabex.lib.View.RoundProgress.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import ir.norsabex.lib.R;

/**
 * A horizontal progress bar with rounded ends: a light track and a coloured progress part. The
 * progress runs from 0 to 100 and is clamped to that range. Subclasses draw the progress part
 * inside the track, which clips it to the rounded shape.
 */
public abstract class BaseRoundCornerProgressBar extends View {

    private static final float MAX = 100f;
    private static final int TRACK_COLOR = 0xFFE0E0E0;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private final Path clip = new Path();
    private float progress;
    private float max = MAX;

    public BaseRoundCornerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(TRACK_COLOR);
        progressPaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
    }

    public float getProgress() {
        return progress;
    }

    /** Sets the progress, clamped to 0..max (100 unless setMax changed it). */
    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(max, progress));
        invalidate();
    }

    /** The value a full bar stands for; a non-positive value is ignored. */
    public void setMax(float max) {
        if (max <= 0f) return;
        this.max = max;
        setProgress(progress);
    }

    /** The colour of the track behind the progress part. */
    public void setProgressBackgroundColor(int color) {
        trackPaint.setColor(color);
        invalidate();
    }

    public int getProgressColor() {
        return progressPaint.getColor();
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (8 * getResources().getDisplayMetrics().density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        track.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        if (track.isEmpty()) return;
        float radius = track.height() / 2;
        canvas.drawRoundRect(track, radius, radius, trackPaint);
        clip.reset();
        clip.addRoundRect(track, radius, radius, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(clip);
        drawProgress(canvas, track, progress / max, progressPaint);
        canvas.restoreToCount(save);
    }

    /** Draws the progress part, a fraction (0..1) of the track, already clipped to its shape. */
    protected abstract void drawProgress(Canvas canvas, RectF track, float fraction, Paint paint);
}
