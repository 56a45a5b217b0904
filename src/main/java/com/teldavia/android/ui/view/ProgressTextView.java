/*
 * Draws a circular progress ring behind the view's text. setValue stores a percentage and sets the
 * text, and onDraw paints a faded full track and then a coloured arc covering that share before
 * the text.
 */
package com.teldavia.android.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Percentage text inside a ring that is filled up to the same percentage.
 */
public class ProgressTextView extends TextView {

    private int mValue;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public ProgressTextView(Context context) {
        super(context);
    }

    public ProgressTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param value percentage, 0 to 100; shown as "value%"
     */
    public void setValue(int value) {
        // Clamped so the arc sweep in onDraw stays between 0 and 360 degrees; e.g. 130 draws a
        // full ring.
        mValue = Math.max(0, Math.min(100, value));
        setText(value + "%");
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Stroke of 3 dp converted to pixels; e.g. 9 px at density 3.
        float stroke = 3 * getResources().getDisplayMetrics().density;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        // Inset by half the stroke so the line, which is centred on the oval's edge, stays inside
        // the view.
        mRect.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        int color = getCurrentTextColor();
        // Track in a faded text colour, progress from 12 o'clock clockwise.
        mPaint.setColor(Color.argb(60, Color.red(color), Color.green(color), Color.blue(color)));
        canvas.drawArc(mRect, 0, 360, false, mPaint);
        mPaint.setColor(color);
        // The sweep is a share of 360; e.g. 25 gives 90 degrees, from -90 (top) to 0 (right).
        canvas.drawArc(mRect, -90, 360f * mValue / 100, false, mPaint);
        // The text is drawn last so it sits on top of the ring.
        super.onDraw(canvas);
    }
}
