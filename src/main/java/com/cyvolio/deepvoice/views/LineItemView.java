/*
 * A single settings row that wraps one inflated line_item_view. The XML constructor reads title,
 * subtitle, notice, icon and preference key. initView then inflates the row, caches its child
 * views and pushes each value through the public setters. The same setters can be called later to
 * change the row; each one hides its view for an empty value and shows it otherwise. A preference
 * key turns the row into a checkbox bound to a boolean in the default SharedPreferences and hides
 * the notice and arrow.
 */
package com.cyvolio.deepvoice.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvolio.deepvoice.R;

public class LineItemView extends LinearLayout {


    /**
     * The inflated row added under this view. The view fields below point into it and are set only
     * by initView.
     */
    private View lineItemView;
    TextView titleView;
    TextView subTitleView;
    //might be description text here or text lable to check with arrow rightside
    TextView noticeView;
    ImageView iconView;
    CheckBox checkBoxView;
    //right drawable
    ImageView arrowView;

    /**
     * Attribute values, used only when initView applies them. The code-only constructor leaves
     * them null, so that row starts with its title, subtitle, icon and arrow hidden.
     */
    String title;
    String subTitle;
    Drawable icon;
    String notice;
    String prefKey;

    public LineItemView(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        initView(context);
    }

    public LineItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        // A missing attribute leaves its field null, which the setters treat as "hide".
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.LineItemView);
        title = a.getString(R.styleable.LineItemView_title);
        subTitle = a.getString(R.styleable.LineItemView_subTitle);
        notice = a.getString(R.styleable.LineItemView_notice);
        icon = a.getDrawable(R.styleable.LineItemView_icon);
        prefKey = a.getString(R.styleable.LineItemView_prefKey);
        a.recycle();
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        lineItemView = layoutInflater.inflate(R.layout.line_item_view, this, false);
        titleView = (TextView) lineItemView.findViewById(R.id.tableItemTitle);
        subTitleView = (TextView) lineItemView.findViewById(R.id.tableItemSubtitle);
        noticeView = (TextView) lineItemView.findViewById(R.id.tableItemNotice);
        iconView = (ImageView) lineItemView.findViewById(R.id.tableItemIcon);
        checkBoxView = (CheckBox) lineItemView.findViewById(R.id.tableItemCheckBox);
        arrowView = (ImageView) lineItemView.findViewById(R.id.arrow_indicator);

        setIconView(icon);
        setTitle(title);
        setSubtitle(subTitle);
        setNotice(notice);
        // A default of true means a key that has never been saved shows as checked.
        setCheckBoxPreference(prefKey,true);
        addView(lineItemView);
    }

    public void setIconView(Drawable icon) {
        if (icon == null) {
            iconView.setVisibility(View.GONE);
        } else {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageDrawable(icon);
        }
    }

    /**
     * An empty or null title hides the view instead of showing blank text.
     */
    public void setTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
    }

    public void setSubtitle(String subtitle) {
        if (TextUtils.isEmpty(subtitle)) {
            subTitleView.setVisibility(View.GONE);
        } else {
            subTitleView.setVisibility(View.VISIBLE);
            subTitleView.setText(subtitle);
        }
    }

    /**
     * Null hides only the arrow: the notice view keeps its previous text and visibility. An empty
     * string still shows the arrow.
     */
    public void setNotice(String notice) {
        if (notice == null) {
            arrowView.setVisibility(View.GONE);
        } else {
            arrowView.setVisibility(View.VISIBLE);
            noticeView.setVisibility(View.VISIBLE);
            noticeView.setText(notice);
        }

    }

    /**
     * An empty key changes nothing, so a checkbox shown for an earlier key stays visible and keeps
     * that key's listener. In edit mode the method returns before touching preferences.
     */
    public void setCheckBoxPreference(final String key, Boolean defultVal) {
        if (isInEditMode()) return;

        if (!TextUtils.isEmpty(key)) {
            arrowView.setVisibility(GONE);
            noticeView.setVisibility(GONE);
            checkBoxView.setVisibility(View.VISIBLE);
            boolean isChecked = PreferenceManager.getDefaultSharedPreferences(getContext())
                    .getBoolean(key, defultVal == null ? true : defultVal);
            // The old listener is dropped and setChecked runs before the new one is attached, so
            // this read is written back under neither key.
            checkBoxView.setOnCheckedChangeListener(null);
            checkBoxView.setChecked(isChecked);
            // Every later toggle is saved under this key with a synchronous commit.
            checkBoxView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    PreferenceManager.getDefaultSharedPreferences(getContext())
                            .edit()
                            .putBoolean(key, isChecked)
                            .commit();
                }
            });
        }
    }
}
