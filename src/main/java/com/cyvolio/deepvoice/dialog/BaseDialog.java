/*
 * Thin Dialog subclass that passes a theme, or a cancelable flag and cancel listener, straight to
 * the platform Dialog constructors.
 */
package com.cyvolio.deepvoice.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * Common base of the app's dialogs; subclasses supply their own content view.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context, int theme) {
        super(context, theme);
    }

    public BaseDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
}
