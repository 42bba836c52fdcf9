/*
 * Builds a white rounded card in code: a centred message, a thin rule, and a 44 dp row holding two
 * equal-width text buttons split by a 1 px line. One click handler serves both buttons and picks
 * the side by comparing the clicked view with mLeftBtn. The setters only change text or listeners,
 * so they can be called any time after construction, before or after show.
 */
package com.cyvolio.deepvoice.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvolio.deepvoice.R;

/**
 * Message with a left and a right button. A button without a listener just dismisses the dialog;
 * a button with one calls it with this dialog (BUTTON_NEGATIVE for the left, BUTTON_POSITIVE for
 * the right), and the listener dismisses the dialog itself. The buttons read 取消 and 确定 until
 * other words are set. The content view is built in code.
 */
public class ConfirmDialog extends BaseDialog {

    private TextView mContent;
    private TextView mLeftBtn;
    private TextView mRightBtn;
    private DialogInterface.OnClickListener mLeftBtnListener;
    private DialogInterface.OnClickListener mRightBtnListener;

    public ConfirmDialog(Context context) {
        super(context, R.style.SimpleDialog);
        initUI(context);
    }

    /**
     * Null leaves the current text unchanged, so callers can pass an optional value straight
     * through; the same rule holds for both button labels.
     */
    public void setContent(String content) {
        if (content != null) {
            mContent.setText(content);
        }
    }

    public void setLeftBtnStr(String leftStr) {
        if (leftStr != null) {
            mLeftBtn.setText(leftStr);
        }
    }

    public void setRightBtnStr(String rightStr) {
        if (rightStr != null) {
            mRightBtn.setText(rightStr);
        }
    }

    /**
     * Passing null restores the default of dismissing on click.
     */
    public void setLeftBtnListener(DialogInterface.OnClickListener listener) {
        mLeftBtnListener = listener;
    }

    public void setRightBtnListener(DialogInterface.OnClickListener listener) {
        mRightBtnListener = listener;
    }

    private void initUI(Context context) {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // Minimum width of 270 dp; dp() turns dp into pixels for the current screen density.
        root.setMinimumWidth(dp(context, 270));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(context, 8));
        root.setBackgroundDrawable(background);

        mContent = new TextView(context);
        mContent.setGravity(Gravity.CENTER);
        mContent.setTextColor(Color.parseColor("#333333"));
        mContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int padding = dp(context, 24);
        mContent.setPadding(padding, padding, padding, padding);
        // The message spans the card width and grows with its text, with 24 dp padding on every
        // side.
        root.addView(mContent, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        View line = new View(context);
        line.setBackgroundColor(Color.parseColor("#e5e5e5"));
        // Height 1 is in pixels, not dp, so the rule stays one pixel thick on any screen.
        root.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        root.addView(buttons, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, dp(context, 44)));

        mLeftBtn = createButton(context, "取消", Color.parseColor("#999999"));
        // Width 0 with weight 1 on both buttons splits the row evenly, whatever the label lengths.
        buttons.addView(mLeftBtn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));

        View divider = new View(context);
        divider.setBackgroundColor(Color.parseColor("#e5e5e5"));
        buttons.addView(divider, new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT));

        mRightBtn = createButton(context, "确定", Color.parseColor("#f17c36"));
        buttons.addView(mRightBtn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));

        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Identity comparison: any view other than mLeftBtn counts as the right button.
                boolean left = v == mLeftBtn;
                DialogInterface.OnClickListener listener = left ? mLeftBtnListener : mRightBtnListener;
                if (listener != null) {
                    // No dismiss follows the call, so a listener that returns without calling
                    // dismiss leaves the dialog showing.
                    listener.onClick(ConfirmDialog.this, left ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_POSITIVE);
                } else {
                    dismiss();
                }
            }
        };
        mLeftBtn.setOnClickListener(click);
        mRightBtn.setOnClickListener(click);

        setContentView(root);
    }

    private TextView createButton(Context context, String text, int textColor) {
        TextView button = new TextView(context);
        button.setGravity(Gravity.CENTER);
        button.setText(text);
        button.setTextColor(textColor);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        return button;
    }

    private static int dp(Context context, float value) {
        // Rounds to the nearest pixel: at density 2.75, 8 dp is 22.0 + 0.5, which truncates to 22,
        // and 270 dp gives 742.5 + 0.5 = 743.
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
