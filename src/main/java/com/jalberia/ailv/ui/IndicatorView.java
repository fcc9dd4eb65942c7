/*
 * A view that draws count dots in a centred row, sized from the view's height, and redraws when
 * the count or the selected index changes.
 */
package com.jalberia.ailv.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 引导页的页码圆点，选中的一个为白色
 */
public class IndicatorView extends View {

    private int count;
    private int select;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Both setters call invalidate, so the next frame repaints with the new value.
     */
    public void setCount(int count) {
        this.count = count;
        invalidate();
    }

    /**
     * An index outside 0..count-1 leaves every dot gray.
     */
    public void setSelect(int select) {
        this.select = select;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each dot's diameter equals the view height and dot centres are four radii apart. For
        // example, with height 20, width 200 and count 3, radius is 10, step is 40 and start is
        // (200-80)/2 = 60, so the dots sit at 60, 100 and 140.
        float radius = getHeight() / 2f;
        float step = radius * 4;
        float start = (getWidth() - step * (count - 1)) / 2f;
        // With count 0 nothing is drawn.
        for (int i = 0; i < count; i++) {
            paint.setColor(i == select ? Color.WHITE : Color.GRAY);
            canvas.drawCircle(start + step * i, radius, radius, paint);
        }
    }
}
