/*
 * Shows a titled dialog with up to three text buttons. The factories put the title, the labels and
 * optionally a layout id into the fragment arguments; onCreate removes the title bar, onCreateView
 * inflates the layout and fills or hides each button from those arguments, and onActivityCreated
 * sizes the window to wrap its content at the center. A click on any of the three buttons
 * dismisses the dialog, reports index 0, 1 or 2 to the listener and then drops it. A custom layout
 * must contain TextViews with ids alert_title, button1, button2 and button3.
 */
package com.cyvolio.deepvoice.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.cyvolio.deepvoice.R;

/**
 * AlertDialog-like 但更灵活的多按钮对话框，默认的布局有三个按钮，对话框的内容通过newInstance传入数组来生成。
 * 如果需要不同的布局，要传入format完全相同的布局，才能显示你个性定制的内容。
 */
public class AlertDialogFragment extends DialogFragment implements View.OnClickListener {
    public static final String TITLE = "title";
    public static final String BUTTONS = "buttons";
    public static final String LAYOUT_ID = "layout_id";
    /**
     * The listener is not kept in the arguments, so a fragment recreated by the system has none
     * until setOnDialogButtonClickListener is called again.
     */
    public OnDialogButtonClickListener mListener;
    /**
     * The three-argument factory with layoutResId also stores it as LAYOUT_ID in the arguments,
     * so a fragment restored after recreation keeps the custom layout.
     */
    private int mLayoutResId = R.layout.alert_dialog_fragment;

    /**
     * 通过传入的参数，生成定制的对话框
     * @param layoutId 布局文件的ID号
     * @param title 顶部的标题
     * @param buttons 三个按钮的内容
     * @return AlertDialogFragment对象
     */
    public static AlertDialogFragment newInstance(int layoutId, String title, String... buttons) {
        // Stores the layout id only in the arguments; this is enough because onCreateView reads
        // the argument before the field.
        AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putStringArray(BUTTONS, buttons);
        args.putInt(LAYOUT_ID, layoutId);
        alertDialogFragment.setArguments(args);
        return alertDialogFragment;
    }

    /**
     * 通过传入的参数，生成定制的对话框
     * @param title 顶部标题的内容
     * @param buttons 按钮的内容
     * @return AlertDialogFragment对象
     */
    public static AlertDialogFragment newInstance(String title, String... buttons) {
        // No LAYOUT_ID is stored, so onCreateView falls back to mLayoutResId, which here is still
        // the default alert_dialog_fragment layout.
        AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putStringArray(BUTTONS, buttons);
        alertDialogFragment.setArguments(args);
        return alertDialogFragment;
    }

    /**
     * 通过传入的参数，生成定制的对话框
     * @param title 顶部标题的内容
     * @param buttons 按钮的内容
     * @param layoutResId 传入自定布局文件的ID
     * @return AlertDialogFragment对象
     */
    public static AlertDialogFragment newInstance(String title, int layoutResId, String... buttons) {
        AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putStringArray(BUTTONS, buttons);
        args.putInt(LAYOUT_ID, layoutResId);
        alertDialogFragment.setArguments(args);
        alertDialogFragment.mLayoutResId = layoutResId;
        return alertDialogFragment;
    }

    /**
     * 在AlertDialogFragment被创建后，设置LayoutParams
     * @param savedInstanceState 保存的状态Bundle
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after super so the dialog and its window exist; WRAP_CONTENT on both sides with
        // CENTER gravity keeps the dialog only as big as its laid-out content.
        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        getDialog().getWindow().setAttributes(lp);
    }

    /**
     * 设置样式
     * @param savedInstanceState 保存的状态Bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 keeps the default dialog theme; STYLE_NO_TITLE removes the title area so
        // alert_title in the layout is the only title.
        setStyle(STYLE_NO_TITLE, 0);
    }

    /**
     * 在AlertDialogFragment生命周期的onCreateView中，填充内容并设置各个控件
     * @param inflater 文件填充器
     * @param container 布局文件容器
     * @param savedInstanceState 保存的状态Bundle
     * @return view对象
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The LAYOUT_ID argument wins when present and mLayoutResId is used only when the key is
        // missing; getArguments() must be non-null, which each factory guarantees.
        View view = inflater.inflate(getArguments().getInt(LAYOUT_ID, mLayoutResId), container, false);
        // Each of these ids must exist in the inflated layout, otherwise the lookup returns null
        // and the setText or setOnClickListener calls below fail.
        TextView alertTitle = (TextView) view.findViewById(R.id.alert_title);
        TextView button1 = (TextView) view.findViewById(R.id.button1);
        TextView button2 = (TextView) view.findViewById(R.id.button2);
        TextView button3 = (TextView) view.findViewById(R.id.button3);
        alertTitle.setText(getArguments().getString(TITLE));
        // With no labels passed the varargs array is empty, so all three buttons are hidden;
        // labels past the third are ignored.
        String[] buttons = getArguments().getStringArray(BUTTONS);
        // Example: labels "OK" and "Cancel" give button1 "OK", button2 "Cancel", and button3 null
        // text with visibility GONE.
        button1.setText(buttons.length > 0 ? buttons[0] : null);
        button2.setText(buttons.length > 1 ? buttons[1] : null);
        button3.setText(buttons.length > 2 ? buttons[2] : null);
        button1.setVisibility(buttons.length > 0 ? View.VISIBLE : View.GONE);
        button2.setVisibility(buttons.length > 1 ? View.VISIBLE : View.GONE);
        button3.setVisibility(buttons.length > 2 ? View.VISIBLE : View.GONE);
        // Listeners are set even on hidden buttons; a GONE view receives no clicks, so only
        // visible buttons can report.
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        button3.setOnClickListener(this);
        return view;
    }

    /**
     * 用于响应onView的点击事件，并通过中介者把Alert的响应回调给对话框响应类，功能上相当于setPositiveButton
     * @param v 被点击的view
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clicks from other views are ignored and leave the listener in place.
        if (id == R.id.button1 || id == R.id.button2 || id == R.id.button3) {
            // The dialog is dismissed before the callback, so the listener runs while the dialog
            // is already closing.
            dismiss();
            if (null != mListener) {
                // Starts at 2 so that button3, the only remaining id, needs no branch of its own.
                int resIndex = 2;
                if (id == R.id.button1) resIndex = 0;
                else if (id == R.id.button2) resIndex = 1;
                mListener.onButtonClick(resIndex);
            }
            // Cleared whether or not a listener was set, so a repeated click before dismissal
            // completes notifies nobody a second time.
            mListener = null;
        }
    }

    /**
     * 设置点击Alert按钮的回调
     * @param listener 对话框监听器
     */
    public void setOnDialogButtonClickListener(OnDialogButtonClickListener listener) {
        // Takes effect only for clicks after the call, and is lost again once any button is
        // pressed.
        mListener = listener;
    }

    /**
     * 对话框监听接口
     */
    public interface OnDialogButtonClickListener {
        /**
         * 点击某按钮的回调
         * @param index 按钮的索引
         */
        void onButtonClick(int index);
    }
}
