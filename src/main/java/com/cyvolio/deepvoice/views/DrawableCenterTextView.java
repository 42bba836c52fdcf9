/*
 * The constructor forces left gravity so the platform lays out drawable and text from the left
 * edge; onDraw then measures that block and moves the canvas right by half of the width left over.
 */
package com.cyvolio.deepvoice.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * TextView that draws its left compound drawable and its text together as one block centred
 * horizontally, instead of the drawable at the left edge and the text centred on its own.
 */
public class DrawableCenterTextView extends TextView {

    /**
     * The text is laid out from the left next to the drawable; onDraw then shifts the whole block
     * to the centre. The vertical part of the gravity is kept.
     */
    public DrawableCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity((getGravity() & Gravity.VERTICAL_GRAVITY_MASK) | Gravity.LEFT);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Width of the block as drawn: e.g. text measuring 100 px plus a 24 px drawable and 8 px
        // of padding gives 132 px.
        float bodyWidth = getPaint().measureText(getText().toString());
        Drawable drawableLeft = getCompoundDrawables()[0];
        if (drawableLeft != null) {
            bodyWidth += drawableLeft.getIntrinsicWidth() + getCompoundDrawablePadding();
        }
        // The free width inside the padding; with 300 px of content width and a 132 px block,
        // space is 168 and the block moves 84 px right.
        float space = getWidth() - getPaddingLeft() - getPaddingRight() - bodyWidth;
        canvas.save();
        // A block as wide as or wider than the content gets no shift, so it is never pushed past
        // the left edge.
        if (space > 0) {
            canvas.translate(space / 2, 0);
        }
        super.onDraw(canvas);
        canvas.restore();
    }
}
