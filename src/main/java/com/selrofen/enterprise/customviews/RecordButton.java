/*
 * Draws a circular record button as three concentric filled circles: a background disc, a border
 * ring and an inner fill. A dark translucent disc is drawn on top when the view is disabled.
 * onMeasure asks for a square based on the available width. onSizeChanged then shrinks the stored
 * size to the smaller side, so onDraw always fits the circle inside a square anchored at the
 * top-left.
 */
package com.selrofen.enterprise.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class RecordButton extends View {
    private Paint painter;
    private int backgroundColor = Color.WHITE;
    private int foregroundColor = Color.RED;
    private int foregroundBorderColor = Color.BLACK;
    private int disabledOverlayColor = Color.parseColor("#99000000");
    private int width = 0;
    private int height = 0;
    private Context context;

    public RecordButton(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        painter = new Paint();
        painter.setAntiAlias(true);
        painter.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With width 100: center 50, background radius 50, border radius 35 and fill radius 30.
        // This leaves a 15px background ring and a 5px border ring. Padding is not applied to the
        // drawing.
        int center = width / 2;
        int radius = center - 15;

        painter.setColor(backgroundColor); // bg
        canvas.drawCircle(center, center, center, painter);

        painter.setColor(foregroundBorderColor); // border
        canvas.drawCircle(center, center, radius, painter);

        painter.setColor(foregroundColor); // fg
        canvas.drawCircle(center, center, radius - 5, painter);

        if (!this.isEnabled()) {
            // Disabled button should be covered by a slight transparent overlay
            painter.setColor(disabledOverlayColor);
            canvas.drawCircle(center, center, center, painter);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(final int width, final int height, final int oldWidth, final int oldHeight) {
        final int size = Math.min(width, height);

        // Both fields take the smaller side, so the circle fits whichever dimension is shorter.
        this.width = size;
        this.height = size;

        super.onSizeChanged(size, size, oldWidth, oldHeight);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Width is the larger of the spec size and the padded minimum. Height is that width plus
        // vertical padding, capped by the height spec unless it is UNSPECIFIED. For example, width
        // 200 with an AT_MOST 150 height gives 200x150, and onSizeChanged then draws in a 150
        // square.
        int width = Math.max(getPaddingLeft() + getPaddingRight() + getSuggestedMinimumWidth(),
                View.MeasureSpec.getSize(widthMeasureSpec));
        int height = width + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.UNSPECIFIED
                ? height : Math.min(View.MeasureSpec.getSize(heightMeasureSpec), height));
    }
}
