package ir.norsabex.lib.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import ir.norsabex.lib.R;

/**
 * A row of step dots joined by a line: the steps up to the current one are drawn in the done
 * colour, the rest in the to-do colour. Follows the layout direction (first step on the right in
 * RTL).
 */
public class PageStepIndicator extends View {

    private final Paint donePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint todoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private int stepsCount;
    private int currentStepPosition;

    public PageStepIndicator(Context context) {
        this(context, null);
    }

    public PageStepIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        radius = 6 * density;
        donePaint.setColor(ContextCompat.getColor(context, R.color.lib_accent));
        todoPaint.setColor(ContextCompat.getColor(context, R.color.lib_muted));
        donePaint.setStrokeWidth(2 * density);
        todoPaint.setStrokeWidth(2 * density);
    }

    public void setStepsCount(int stepsCount) {
        this.stepsCount = Math.max(0, stepsCount);
        invalidate();
    }

    /** 0-based; every step before it counts as done. */
    public void setCurrentStepPosition(int position) {
        this.currentStepPosition = position;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) Math.ceil(2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (stepsCount == 0) {
            return;
        }
        float left = getPaddingLeft() + radius;
        float span = getWidth() - getPaddingRight() - radius - left;
        float gap = stepsCount > 1 ? span / (stepsCount - 1) : 0;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        for (int i = 0; i < stepsCount; i++) {
            float x = rtl ? left + span - i * gap : left + i * gap;
            Paint paint = i <= currentStepPosition ? donePaint : todoPaint;
            if (i > 0) {
                float previous = rtl ? x + gap : x - gap;
                canvas.drawLine(previous, y, x, y, paint);
            }
            canvas.drawCircle(x, y, radius, paint);
        }
    }
}
