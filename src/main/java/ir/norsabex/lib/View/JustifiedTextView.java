/*
 * Breaks the text into lines in layoutLines and draws them in onDraw. Lines are built greedily for
 * each paragraph at a given content width and cached together with that width in laidOutWidth.
 * onMeasure and onDraw both call layoutLines, which rebuilds only when the width differs, and each
 * setter that changes line breaking clears the cache through relayout. onDraw measures each line's
 * words again to spread the gaps, and takes the reading side from alignment or, when none is set,
 * from startsRtl.
 */
package ir.norsabex.lib.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import ir.norsabex.lib.Constants;

/**
 * A text view that justifies its text: every line but the last of a paragraph is stretched to the
 * full width by widening the gaps between words. The alignment gives the reading side: RIGHT lays
 * the words out from the right edge (Persian), LEFT from the left; the last line of a paragraph
 * sits on that side (CENTER: justified like LEFT, last line centred). Without setAlignment the
 * side follows the text's first strong character. The font is the library's regular font; the
 * layout's android:textSize, android:textColor and android:text are read.
 */
public class JustifiedTextView extends View {

    /**
     * The TypedArray indices 0, 1 and 2 read in the constructor follow this order.
     */
    private static final int[] ATTRS = {android.R.attr.textSize, android.R.attr.textColor, android.R.attr.text};

    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";
    private Paint.Align alignment;
    private int lineSpacing;
    /**
     * No limit by default; 0 or less gives no lines.
     */
    private int maxLine = Integer.MAX_VALUE;
    /** The laid-out lines: each holds its words and whether it is a paragraph's last line. */
    private final List<Line> lines = new ArrayList<>();
    /**
     * The content width the lines were built for; -1 forces the next layoutLines to rebuild.
     */
    private int laidOutWidth = -1;

    private static final class Line {
        final List<String> words = new ArrayList<>();
        boolean last;
    }

    public JustifiedTextView(Context context) {
        this(context, null);
    }

    public JustifiedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JustifiedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setTypeface(new Constants().getFont(context));
        // Defaults of 14sp and black, which the layout's attributes replace when they are given.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        paint.setColor(Color.BLACK);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, ATTRS, defStyleAttr, 0);
            paint.setTextSize(a.getDimension(0, paint.getTextSize()));
            paint.setColor(a.getColor(1, paint.getColor()));
            CharSequence t = a.getText(2);
            if (t != null) text = t.toString();
            a.recycle();
        }
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        relayout();
    }

    public void setTextSize(int unit, float size) {
        paint.setTextSize(TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics()));
        relayout();
    }

    /** Shows at most this many lines; the rest is cut. */
    public void setMaxLine(int maxLine) {
        this.maxLine = maxLine;
        relayout();
    }

    public void setAlignment(Paint.Align alignment) {
        this.alignment = alignment;
        // Alignment affects only drawing, not where lines break, so no new layout is requested.
        invalidate();
    }

    /** Extra space between lines, in pixels. */
    public void setLineSpacing(int lineSpacing) {
        this.lineSpacing = lineSpacing;
        relayout();
    }

    private void relayout() {
        laidOutWidth = -1;
        requestLayout();
        invalidate();
    }

    /**
     * Fills lines greedily. With a width of 100, a space of 5 and words 40, 40 and 30 wide, the
     * first two use 85 and the third would make 120, so it starts a new line. A word wider than
     * the width still gets a line of its own, since only a non-empty line can break. When maxLine
     * is reached mid-paragraph, the words still being gathered are dropped and no line is marked
     * last.
     */
    private void layoutLines(int width) {
        if (width == laidOutWidth) return;
        laidOutWidth = width;
        lines.clear();
        float space = paint.measureText(" ");
        // The -1 limit keeps trailing empty paragraphs, and a blank paragraph becomes an empty
        // last line, so blank lines keep their height.
        for (String paragraph : text.split("\n", -1)) {
            if (lines.size() >= maxLine) break;
            Line line = new Line();
            float used = 0;
            for (String word : paragraph.trim().split("\\s+")) {
                if (word.isEmpty()) continue;
                float w = paint.measureText(word);
                if (!line.words.isEmpty() && used + space + w > width) {
                    lines.add(line);
                    if (lines.size() >= maxLine) break;
                    line = new Line();
                    used = 0;
                }
                used += (line.words.isEmpty() ? 0 : space) + w;
                line.words.add(word);
            }
            if (lines.size() < maxLine) {
                line.last = true;
                lines.add(line);
            }
        }
    }

    private float lineHeight() {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // An unconstrained width asks for the whole text on one line, with newlines counted as
        // spaces, plus padding.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = (int) Math.ceil(paint.measureText(text.replace('\n', ' '))) + getPaddingLeft() + getPaddingRight();
        }
        layoutLines(Math.max(0, width - getPaddingLeft() - getPaddingRight()));
        int n = lines.size();
        int height = (int) Math.ceil(n * lineHeight() + Math.max(0, n - 1) * lineSpacing)
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        // Rebuilds only if the drawn width differs from the measured one.
        layoutLines(right - left);
        Paint.Align side = alignment != null ? alignment : (startsRtl(text) ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float space = paint.measureText(" ");
        // Ascent is negative, so the first line's top sits at the top padding.
        float baseline = getPaddingTop() - paint.getFontMetrics().ascent;
        for (Line line : lines) {
            int count = line.words.size();
            float[] widths = new float[count];
            float total = 0;
            for (int i = 0; i < count; i++) {
                widths[i] = paint.measureText(line.words.get(i));
                total += widths[i];
            }
            float gap = space;
            float start;
            // A justified line spreads all free space over its count - 1 gaps: two words 40 wide
            // on a width of 100 get a gap of 20. A one-word line keeps the normal space, which
            // also avoids dividing by zero.
            if (!line.last && count > 1) {
                gap = (right - left - total) / (count - 1);
                start = 0;
            } else {
                float free = right - left - total - space * Math.max(0, count - 1);
                // Last lines keep single spaces; only CENTER moves them, by half the free space.
                start = side == Paint.Align.CENTER ? free / 2 : 0;
            }
            float x = start;
            for (int i = 0; i < count; i++) {
                // For RIGHT, x is measured from the right edge, so the first word is drawn
                // rightmost.
                float wordLeft = side == Paint.Align.RIGHT ? right - x - widths[i] : left + x;
                canvas.drawText(line.words.get(i), wordLeft, baseline, paint);
                x += widths[i] + gap;
            }
            baseline += lineHeight() + lineSpacing;
        }
    }

    /**
     * The first strong character decides: digits and neutral characters are skipped, and text
     * without a strong character counts as left-to-right.
     */
    private static boolean startsRtl(String s) {
        for (int i = 0; i < s.length(); i++) {
            byte d = Character.getDirectionality(s.charAt(i));
            if (d == Character.DIRECTIONALITY_RIGHT_TO_LEFT || d == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC) return true;
            if (d == Character.DIRECTIONALITY_LEFT_TO_RIGHT) return false;
        }
        return false;
    }
}
