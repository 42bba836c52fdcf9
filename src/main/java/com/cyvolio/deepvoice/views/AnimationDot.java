/*
 * Draws a fixed row of three circles and lights one at a time, advancing the lit index with a
 * delayed Runnable posted to the view. mRunning guards the loop. show starts the loop only if it
 * is not already running. hide and detaching from the window clear the flag and remove the pending
 * step. A step that still runs after that returns without reposting itself.
 */
package com.cyvolio.deepvoice.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Waiting indicator: a row of dots in which one dot after another is lit. show() makes the view
 * visible and starts the animation; hide() stops it and hides the view.
 */
public class AnimationDot extends View {

    private static final int DOT_COUNT = 3;
    private static final long FRAME_DELAY = 300;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Sizes in pixels, set from dp in the constructor. At density 2, the 4 dp radius is 8 px and
     * the 8 dp gap is 16 px.
     */
    private float mRadius;
    private float mGap;
    private int mCurrentDot;
    private boolean mRunning;

    private final Runnable mStepRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mRunning) {
                return;
            }
            // Cycles through 0, 1, 2 and back to 0, one step every 300 ms.
            mCurrentDot = (mCurrentDot + 1) % DOT_COUNT;
            invalidate();
            postDelayed(this, FRAME_DELAY);
        }
    };

    public AnimationDot(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mRadius = 4 * density;
        mGap = 8 * density;
    }

    public void show() {
        setVisibility(VISIBLE);
        if (!mRunning) {
            mRunning = true;
            // A fresh start always begins from the first dot. Calling show while already running
            // leaves the cycle as it is.
            mCurrentDot = 0;
            invalidate();
            postDelayed(mStepRunnable, FRAME_DELAY);
        }
    }

    public void hide() {
        mRunning = false;
        removeCallbacks(mStepRunnable);
        setVisibility(GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After a detach the view stops animating, so show must be called again to restart it.
        mRunning = false;
        removeCallbacks(mStepRunnable);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With the numbers above, the row is 3 × 16 + 2 × 16 = 80 px wide and 16 px high, plus
        // padding. resolveSize then fits these to the parent's spec.
        int width = (int) (DOT_COUNT * 2 * mRadius + (DOT_COUNT - 1) * mGap) + getPaddingLeft() + getPaddingRight();
        int height = (int) (2 * mRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float bodyWidth = DOT_COUNT * 2 * mRadius + (DOT_COUNT - 1) * mGap;
        // Centres the row within the actual width. x starts at the first circle's centre and then
        // steps one diameter plus one gap per dot.
        float x = (getWidth() - bodyWidth) / 2 + mRadius;
        float y = getHeight() / 2f;
        for (int i = 0; i < DOT_COUNT; i++) {
            mPaint.setColor(i == mCurrentDot ? 0xfff17c36 : 0xffcccccc);
            canvas.drawCircle(x, y, mRadius, mPaint);
            x += 2 * mRadius + mGap;
        }
    }
}
