/*
 * Builds a title, message and two-button dialog from layout_required_permission_dialog. Every
 * constructor inflates the layout, sets it as content and calls initUI, which binds the views and
 * installs the click handlers, so the setters work right after construction. Each button calls its
 * registered OnClickListener with BUTTON_NEGATIVE or BUTTON_POSITIVE, or dismisses the dialog when
 * none is set. Hiding or showing a button goes through updateForButtonVisibilityChange, which
 * keeps the divider and the button backgrounds in step with how many buttons are still visible.
 */
package com.cyvolio.deepvoice.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cyvolio.deepvoice.R;

public class RequiredPermissionDialog extends BaseDialog {
    protected View mDialogView;

    protected TextView mCancelButton;
    protected TextView mConfirmButton;
    protected View mButtonDivider;
    protected TextView mContentText;
    protected TextView mTitleText;
    protected Callback mCallback;
        
    protected OnClickListener mOnClickCancelListener;
    protected OnClickListener mOnClickConfirmListener;

    /**
     * Picks the API by SDK level. From Lollipop on it uses getDrawable(int, Theme) with a null
     * theme, and from Jelly Bean on it uses setBackground, falling back to the older calls below
     * those levels. The annotation silences the lint check for the newer calls.
     */
    @SuppressLint("NewApi")
    private static void setViewBackgroundDrawable(View view, int resid) {
        Drawable drawable;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable = view.getResources().getDrawable(resid, null);
        } else {
            drawable = view.getResources().getDrawable(resid);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    public RequiredPermissionDialog(Context context, boolean cancelable,
            OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mDialogView = LayoutInflater.from(context).inflate(R.layout.layout_required_permission_dialog, null);
        setContentView(mDialogView);
        initUI(context);
    }

    public RequiredPermissionDialog(Context context, int theme) {
        super(context, theme);
        mDialogView = LayoutInflater.from(context).inflate(R.layout.layout_required_permission_dialog, null);
        setContentView(mDialogView);
        initUI(context);
    }

    /**
     * Uses the bt_dialog style. The Callback overload below adds a single onConfigUI hook on top
     * of this setup.
     */
    public RequiredPermissionDialog(Context context) {
        super(context, R.style.bt_dialog);
        mDialogView = LayoutInflater.from(context).inflate(R.layout.layout_required_permission_dialog, null);
        setContentView(mDialogView);
        initUI(context);
    }

    public RequiredPermissionDialog(Context context, Callback callback) {
        super(context, R.style.bt_dialog);
        mDialogView = LayoutInflater.from(context).inflate(R.layout.layout_required_permission_dialog, null);
        setContentView(mDialogView);
        initUI(context);
        // onConfigUI runs once, after initUI has bound every view, so the callback can restyle the
        // views or change their texts. A null callback is skipped.
        if (callback != null) {
            callback.onConfigUI(this, mDialogView);
        }
    }
    
    public void setCallback(Callback callback) {
        mCallback = callback;
    }
    
    public void setOnClickCancelButtonListener(OnClickListener onClickCancelListener) {
        mOnClickCancelListener = onClickCancelListener;
    }
    
    public void setOnClickConfirmButtonListener(OnClickListener onClickConfirmListener) {
        mOnClickConfirmListener = onClickConfirmListener;
    }
    
    /**
     * A null title shows the tips string. Nothing happens if dlg_title was not found.
     */
    @Override
    public void setTitle(CharSequence title) {
        if(mTitleText!= null){
            if(title != null){
                mTitleText.setText(title);
            } else {
                mTitleText .setText(R.string.tips);
            }
        }
    }
    
    @Override
    public void setTitle(int titleId) {
        if(mTitleText!= null){
            // Resource id 0 stands for no title, so the tips string is shown instead.
            if(titleId != 0){
                mTitleText.setText(titleId);
            } else {
                mTitleText .setText(R.string.tips);
            }
        }
    }

    @Deprecated
    public void setContent(CharSequence msg) {
        setMessage(msg);
    }

    public void setMessage(int resid) {
        if (mContentText != null) {
            mContentText.setText(resid);
        }
    }
    
    public void setMessage(CharSequence msg) {
        if (mContentText != null) {
            // Null is shown as empty text, which clears any earlier message.
            mContentText.setText(msg == null ? "" : msg);
        }
    }
    
    public void setCancelButtonText(int resid) {
        if (mCancelButton != null) {
            mCancelButton.setText(resid);
        }
    }
    
    public void setCancelButtonText(CharSequence title) {
        if (mCancelButton != null) {
            // Null or empty text puts back the default cancel label.
            if (!TextUtils.isEmpty(title)) {
                mCancelButton.setText(title);
            } else {
                mCancelButton.setText(R.string.cancel);
            }
        }
    }
    
    public void setConfirmButtonText(int resid) {
        if (mConfirmButton != null) {
            mConfirmButton.setText(resid);
        }
    }
    
    public void setConfirmButtonText(CharSequence title) {
        if (mConfirmButton != null) {
            // Null or empty text puts back the default ok label.
            if (!TextUtils.isEmpty(title)) {
                mConfirmButton.setText(title);
            } else {
                mConfirmButton.setText(R.string.ok);
            }
        }
    }
    
    public void setCancelButtonHidden(boolean hidden) {
        if (mCancelButton != null) {
            if (hidden) {
                mCancelButton.setVisibility(View.GONE);
                // With either button gone there is nothing to separate, so the divider hides at
                // once.
                mButtonDivider.setVisibility(View.GONE);
            } else {
                mCancelButton.setVisibility(View.VISIBLE);
                // When the cancel button is shown again, the divider comes back only if the
                // confirm button is also visible.
                mButtonDivider.setVisibility(mConfirmButton.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
            }
            // Re-runs the shared pass so the button backgrounds match the new number of visible
            // buttons.
            updateForButtonVisibilityChange();
        }
    }
    
    public void setConfirmButtonHidden(boolean hidden) {
        if (mConfirmButton != null) {
            if (hidden) {
                mConfirmButton.setVisibility(View.GONE);
                mButtonDivider.setVisibility(View.GONE);
            } else {
                mConfirmButton.setVisibility(View.VISIBLE);
                mButtonDivider.setVisibility(mCancelButton.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
            }
            updateForButtonVisibilityChange();
        }
    }
    
    /**
     * Counts the visible buttons and restyles them. With exactly one, that button gets
     * bottom_button_selector. Otherwise cancel takes left_button_selector and confirm takes
     * right_button_selector. For example, hiding confirm gives a count of 1, which hides the
     * divider and gives cancel the bottom background. Showing confirm again gives a count of 2,
     * which brings back the left and right backgrounds.
     */
    private void updateForButtonVisibilityChange() {
        if (mConfirmButton != null && mCancelButton != null){
            int buttonCount = 0;
            if (mConfirmButton.getVisibility() == View.VISIBLE) {
                ++buttonCount;
            }
            if (mCancelButton.getVisibility() == View.VISIBLE) {
                ++buttonCount;
            }
            // The divider shows only when both buttons are visible, so calling this method alone
            // also leaves the divider correct.
            mButtonDivider.setVisibility((mCancelButton.getVisibility() == View.VISIBLE && mConfirmButton.getVisibility() == View.VISIBLE)
                    ? View.VISIBLE : View.GONE);
            
            if (buttonCount == 1) {
                if (mCancelButton.getVisibility() == View.VISIBLE) {
                    setViewBackgroundDrawable(mCancelButton, R.drawable.bottom_button_selector);
                }
                if (mConfirmButton.getVisibility() == View.VISIBLE) {
                    setViewBackgroundDrawable(mConfirmButton, R.drawable.bottom_button_selector);
                }
            } else {
                // A count of 0 also takes this branch, so two hidden buttons still get the left
                // and right backgrounds.
                setViewBackgroundDrawable(mCancelButton, R.drawable.left_button_selector);
                setViewBackgroundDrawable(mConfirmButton, R.drawable.right_button_selector);
            }
        }
    }
    
    /**
     * Needs mDialogView to be inflated already. An override must still assign these fields,
     * because the setters and updateForButtonVisibilityChange read them.
     */
    protected void initUI(Context context) {
        mTitleText = (TextView) mDialogView.findViewById(R.id.dlg_title);
        mContentText = (TextView) mDialogView.findViewById(R.id.dlg_content);
        mButtonDivider = mDialogView.findViewById(R.id.dlg_btn_vertical_divider);
        mCancelButton = (TextView) mDialogView.findViewById(R.id.dlg_cancel_btn);
        mCancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A registered listener replaces the default dismiss, so it has to close the
                // dialog itself if that is wanted. The confirm button below follows the same rule.
                if (mOnClickCancelListener != null) {
                    mOnClickCancelListener.onClick(RequiredPermissionDialog.this, DialogInterface.BUTTON_NEGATIVE);
                } else {
                    dismiss();
                }
            }
        });
        
        mConfirmButton = (TextView) mDialogView.findViewById(R.id.dlg_confirm_btn);
        mConfirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mOnClickConfirmListener != null) {
                    mOnClickConfirmListener.onClick(RequiredPermissionDialog.this, DialogInterface.BUTTON_POSITIVE);
                } else {
                    dismiss();
                }
             
            }
        });
        
        // Sets the divider and backgrounds to match the button visibility the layout starts with.
        updateForButtonVisibilityChange();
    }
    
    /**
     * Receives the dialog and its inflated root view once during construction.
     */
    public interface Callback {
        public void onConfigUI(RequiredPermissionDialog dialog, View dialogView);
    }
}
