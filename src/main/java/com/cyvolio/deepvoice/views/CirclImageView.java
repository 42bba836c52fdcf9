/*
 * Each onDraw rebuilds one reused path as a circle from the current size and clips the ImageView's
 * own drawing to it, between save and restore so the clip never reaches the parent's later
 * drawing.
 */
package com.cyvolio.deepvoice.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its drawable, whether set directly or loaded into it, clipped to the
 * largest circle that fits the view.
 */
public class CirclImageView extends ImageView {

    private final Path mClipPath = new Path();

    public CirclImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        mClipPath.reset();
        // The radius is half the shorter side, e.g. a 200x120 view gets a circle of radius 60
        // centred at (100, 60).
        mClipPath.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
