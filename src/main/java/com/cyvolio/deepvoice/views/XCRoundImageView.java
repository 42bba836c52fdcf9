/*
 * Only the XML-inflation constructor is defined, so it is built from layouts and clips exactly as
 * its parent does.
 */
package com.cyvolio.deepvoice.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The round image view of the layouts that name XCRoundImageView; it draws as CirclImageView.
 */
public class XCRoundImageView extends CirclImageView {

    public XCRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
