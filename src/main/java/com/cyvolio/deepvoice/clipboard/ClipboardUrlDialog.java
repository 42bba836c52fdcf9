/*
 * Shows a dialog that lists the clipboard urls through ClipboardUrlAdapter and lets the caller set
 * a message, two button listeners and a height hint. The constructor inflates the layout, applies
 * default text styles and wires the adapter so that, after the first tap, the right button is
 * enabled only while at least one url is selected. Each button's listener is stored in that
 * button's view tag and read back on click. getSelectedUrls reads the adapter's selection at the
 * moment it is called.
 */
package com.cyvolio.deepvoice.clipboard;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cyvolio.deepvoice.R;
import com.cyvolio.deepvoice.dialog.BaseDialog;

import java.util.List;

public class ClipboardUrlDialog extends BaseDialog {


    private TextView contentText;
    private TextView leftTextBtn;
    private TextView rightTextBtn;
    private LinearLayout urlContainer;
    private ListView urlListView;

    /**
     * Created in initUI; it owns the selection state that getSelectedUrls reads.
     */
    private ClipboardUrlAdapter mAdapter;
    private Context mContext;

    /**
     * Uses the SimpleDialog style as the default theme.
     */
    public ClipboardUrlDialog(Context context) {
        this(context, R.style.SimpleDialog);
    }

    /**
     * initUI runs here, so every setter below can be called right after construction.
     */
    public ClipboardUrlDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        initUI();
    }

    /**
     * The adapter is created here and reads the clipboard at this moment, so urls copied later do
     * not appear in this dialog.
     */
    private void initUI() {
        View dlgView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_clipboard_url, null);
        contentText = ButterKnife.findById(dlgView, R.id.dlg_content);
        leftTextBtn = ButterKnife.findById(dlgView, R.id.dlg_left_btn);
        rightTextBtn = ButterKnife.findById(dlgView, R.id.dlg_right_btn);
        urlContainer = ButterKnife.findById(dlgView, R.id.fragment_container);
        urlListView = ButterKnife.findById(dlgView, R.id.url_list);

        setContentView(dlgView);

        // Touches outside the dialog do not dismiss it.
        setCanceledOnTouchOutside(false);

        // Default styles, which callers can override through the setters after construction.
        setContentTextSize(14f);
        setContentTextColor(Color.parseColor("#999999"));
        setRightBtnTextColor(Color.parseColor("#387aff"));

        mAdapter = new ClipboardUrlAdapter(getContext());
        urlListView.setAdapter(mAdapter);
        // Keeps the right button's enabled state in step with the selection; the button stays
        // enabled until the first tap, because the adapter reports only after clicks.
        mAdapter.setItemSelectListener(new ClipboardUrlAdapter.ItemSelectListener() {
            @Override
            public void onUnSelectAll() {
                setRightBtnClickble(false);
            }

            @Override
            public void onSelectItem() {
                setRightBtnClickble(true);
            }
        });
    }

    /**
     * 设置弹出框的内容
     *
     * @param text
     */
    public void setContentText(String text) {
        contentText.setText(text);
    }

    /**
     * 设置弹出框内容的字体大小
     *
     * @param size
     */
    public void setContentTextSize(float size) {
        // The size is read in sp units, so it scales with the system font size setting.
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    /**
     * 设置弹出框内容字体的颜色
     *
     * @param color
     */
    public void setContentTextColor(int color) {
        contentText.setTextColor(color);
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////////
    // //////////////////////////////////////// Left Button ///////////////////////////////////////////
    // ////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 设置弹出框左边按钮文字
     * @param text
     */
    public void setLeftBtnText(String text) {
        leftTextBtn.setText(text);
    }

    /**
     * 设置弹出框左边按钮的监听器
     *
     * @param listener
     */
    public void setLeftBtnClickListener(DialogInterface.OnClickListener listener) {
        // The listener is kept in the view tag and read back when the button is clicked, and
        // calling this again replaces both the tag and the handler. It must not be null, because
        // the click handler calls it without a check.
        leftTextBtn.setTag(listener);
        leftTextBtn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogInterface.OnClickListener dialogLListener = (DialogInterface.OnClickListener) leftTextBtn.getTag();
                // Passes 0 as the which argument; the right button passes 0 as well, so a listener
                // shared by both buttons cannot tell them apart by this argument.
                dialogLListener.onClick(ClipboardUrlDialog.this, 0);
            }
        });
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////////
    // /////////////////////////////////////// Right Button ///////////////////////////////////////////
    // ////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 设置弹出框的右边按钮文字
     * @param text
     */
    public void setRightBtnText(String text) {
        rightTextBtn.setText(text);
    }

    /**
     * 设置弹出框右边按钮的文字颜色
     *
     * @param color
     */
    public void setRightBtnTextColor(int color) {
        rightTextBtn.setTextColor(color);
    }

    /**
     * 设置弹出框右边按钮的监听器
     *
     * @param listener
     */
    public void setRightBtnClickListener(DialogInterface.OnClickListener listener) {
        // Uses the same tag-based storage as the left button, and a null listener is likewise not
        // checked.
        rightTextBtn.setTag(listener);
        rightTextBtn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogInterface.OnClickListener dialogRListener = (DialogInterface.OnClickListener) rightTextBtn.getTag();
                dialogRListener.onClick(ClipboardUrlDialog.this, 0);
            }
        });
    }

    /**
     * A disabled view receives no clicks, so the right listener does not run while the button is
     * disabled.
     */
    public void setRightBtnClickble(boolean clickable) {
        rightTextBtn.setEnabled(clickable);
    }

    /**
     * 获取用户选择的url列表
     * @return
     */
    public List<String> getSelectedUrls() {
        // Delegates to the adapter and returns the urls selected at call time in list order, or an
        // empty list if none are selected.
        return mAdapter.getSelectedUrlList();
    }

    /**
     * 设置url的数量
     */
    public void setUrlCount(int count) {
        // Only a count of two or fewer shrinks the container; larger counts leave its layout
        // height unchanged.
        if (count <= 2) {
            ViewGroup.LayoutParams layoutParams = urlContainer.getLayoutParams();
            // Treats the container's current layout height in pixels as the size for three rows,
            // so that height must be a fixed pixel value. Call this only once, because a second
            // call scales the height that is already reduced.
            int defaultHeight = layoutParams.height;
            // Uses integer arithmetic: with a height of 300 and a count of 2, 300*2/3 = 200, plus
            // 30 gives 230; a count of 1 gives 130 and a count of 0 gives 30.
            layoutParams.height = ((int) Math.ceil(defaultHeight * count / 3)) + 30;
            // Setting the params again makes the container apply the new height.
            urlContainer.setLayoutParams(layoutParams);
        }
    }

}
