/*
 * Turns any click on the view into a call to OnLabelCloseClick, whichever view was clicked.
 */
package com.cyvolio.deepvoice.listener;

import android.view.View;

/** label 点击关闭事件 */
public abstract class LabelClickListener implements View.OnClickListener{
    @Override
    public void onClick(View v) {
        OnLabelCloseClick();
    }

    public abstract void OnLabelCloseClick();
}
