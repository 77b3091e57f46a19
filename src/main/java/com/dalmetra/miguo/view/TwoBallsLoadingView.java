/*
 * Paints two filled circles, orange on the left and blue on the right, and swaps which one is
 * large on each draw while the view itself is visible, scheduling the next draw 300 ms later.
 */
package com.dalmetra.miguo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A loading
 * indicator of two balls that swap sizes while the view is shown.
 */
public class TwoBallsLoadingView extends View {

    private static final long FRAME_DELAY = 300;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean phase;

    public TwoBallsLoadingView(Context context) {
        super(context);
    }

    public TwoBallsLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Default height of 40 dp; resolveSize lets an exact or smaller parent size override it.
        int height = (int) (40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        float cx = getWidth() / 2f;
        // Sizes follow the drawn height: at 80 px the large radius is 16, the small 8, and the
        // centres sit 24 px either side of the middle.
        float big = getHeight() / 5f;
        float small = big / 2f;
        paint.setColor(0xFFFF6F3B);
        canvas.drawCircle(cx - big * 1.5f, cy, phase ? big : small, paint);
        paint.setColor(0xFF3BA0FF);
        canvas.drawCircle(cx + big * 1.5f, cy, phase ? small : big, paint);
        if (getVisibility() == VISIBLE) {
            phase = !phase;
            postInvalidateDelayed(FRAME_DELAY);
        }
    }
}
