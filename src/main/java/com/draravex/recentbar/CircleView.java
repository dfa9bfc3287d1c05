/*
 * Draws one colour swatch: setCustomBakColor sets the fill paint and asks for a redraw, and onDraw
 * paints the fill and then the rim with the same centre and radius, so the rim sits on top.
 */
package com.draravex.recentbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A filled circle of one colour, centred in the view, with a thin grey rim so that light colours
 * still show. The colour rows of ColorsListAdapter show it.
 */
public class CircleView extends View {

    private final Paint mFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mRim = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRim.setStyle(Paint.Style.STROKE);
        mRim.setColor(Color.GRAY);
    }

    public void setCustomBakColor(int color) {
        mFill.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half the shorter side, less one pixel so the hairline rim is not clipped; a 40 by 30
        // view gets radius 14 centred at (20, 15).
        float radius = Math.min(getWidth(), getHeight()) / 2f - 1;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, mFill);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, mRim);
    }
}
