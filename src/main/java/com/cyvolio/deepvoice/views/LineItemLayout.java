/*
 * Builds a vertical list of tappable settings rows from XML array attributes. The attribute
 * constructor zips parallel arrays into TableCell records in mItems. onFinishInflate then inflates
 * one row per record, with a divider between rows, and each public setter edits one record and
 * rebuilds all rows. Rows and their checkboxes carry their list index as a tag. The click and
 * check callbacks use that tag to find the record, so mItems order must match the built rows. A
 * checkbox shows only when its cell has a preference key; its state is read from and written to
 * the default SharedPreferences.
 */
package com.cyvolio.deepvoice.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvolio.deepvoice.R;

import java.util.ArrayList;

/**
 * Vertical list of table cells built from the lineItemLayout XML attributes,
 * separated by horizontal dividers. Cells with a preference key show a
 * checkbox bound to the default shared preferences.
 */
public class LineItemLayout extends LinearLayout implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    /**
     * One static drawable object, shared by every instance that sets no itemDivider and by every
     * divider in such an instance.
     */
    private static final Drawable DEFAULT_DIVIDER_DRAWABLE = new ColorDrawable(Color.parseColor("#e0e0e0"));
    /**
     * Row records in display order. A row's position here is the tag value that onClick and
     * onCheckedChanged use to look it up.
     */
    private ArrayList<TableCell> mItems = new ArrayList<>();
    private OnTableCellClickedListener mListener;
    /**
     * setupTableView calls methods on the notice, icon, checkbox and arrow views of this layout in
     * its else branches, so a replacement layout is expected to define those ids.
     */
    private int mItemLayout = R.layout.line_item_view;
    /**
     * Divider height in pixels. It is fixed at 1; no attribute changes it.
     */
    private int mDividerThickness = 1;
    /**
     * Set only by the attribute constructor. The code-only constructor leaves this null and mItems
     * empty, so no rows or dividers are ever built.
     */
    private Drawable mDivider;


    /**
     * Starts with no cells. onFinishInflate runs only for XML inflation, so rows are built only if
     * a setter later calls setupTableView.
     */
    public LineItemLayout(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Reads the styleable attributes in the order getIndexCount reports, then builds one TableCell
     * per index from the collected arrays.
     */
    public LineItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        if (attrs != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.lineItemLayout, 0, 0);
            CharSequence[] titles = null,
                    subtitles = null,
                    notices = null,
                    prefKeys = null,
                    defPrefValues = null;

            Drawable[] icons = null;

            // Only attributes actually present are visited. An absent array stays null and counts
            // as length 0 below.
            int N = a.getIndexCount();
            for (int i = 0; i < N; i++) {
                int attr = a.getIndex(i);
                if (attr == R.styleable.lineItemLayout_itemTitles) {
                    titles = a.getTextArray(attr);
                } else if (attr == R.styleable.lineItemLayout_itemSubtitles) {
                    subtitles = a.getTextArray(attr);
                } else if (attr == R.styleable.lineItemLayout_itemNotices) {
                    notices = a.getTextArray(attr);
                } else if (attr == R.styleable.lineItemLayout_itemPrefKeys) {
                    prefKeys = a.getTextArray(attr);
                } else if (attr == R.styleable.lineItemLayout_itemDefPrefValues) {
                    defPrefValues = a.getTextArray(attr);
                } else if (attr == R.styleable.lineItemLayout_itemLayout) {
                    mItemLayout = a.getResourceId(attr, mItemLayout);
                } else if (attr == R.styleable.lineItemLayout_itemDivider) {
                    mDivider = a.getDrawable(attr);
                } else if (attr == R.styleable.lineItemLayout_itemIcons) {
                    // itemIcons names an array resource of drawables, so it is resolved with
                    // obtainTypedArray rather than read as text.
                    int iconsResId = a.getResourceId(attr, 0);
                    if (iconsResId != 0) {
                        Resources res = getResources();
                        TypedArray icoTypedArray = res.obtainTypedArray(iconsResId);
                        final int len = icoTypedArray.length();
                        icons = new Drawable[len];
                        for (int j = 0; j < len; j++) {
                            icons[j] = icoTypedArray.getDrawable(j);
                        }
                        // Recycled once all drawables are read, returning it to the resource pool;
                        // nothing reads it afterwards.
                        icoTypedArray.recycle();
                    }
                }
            }
            a.recycle();

            int lenTitle = titles == null ? 0 : titles.length,
                    lenSubTitle = subtitles == null ? 0 : subtitles.length,
                    lenNotice = notices == null ? 0 : notices.length,
                    lenKey = prefKeys == null ? 0 : prefKeys.length,
                    lenVal = defPrefValues == null ? 0 : defPrefValues.length,
                    lenIcons = icons == null ? 0 : icons.length;

            // Row count is the longest of the icons, titles and subtitles arrays. Notices, keys
            // and defaults never add rows, and their extra entries are dropped. Example: 3 titles,
            // 5 icons and 2 notices give 5 rows; rows 3 and 4 get a null title, and rows 2 to 4
            // get a null notice.
            int len = Math.max(lenIcons, Math.max(lenTitle, lenSubTitle));
            TableCell item;
            for (int i = 0; i < len; i++) {
                item = new TableCell();
                item.title = i < lenTitle ? titles[i].toString() : null;
                item.subTitle = i < lenSubTitle ? subtitles[i].toString() : null;
                item.icon = i < lenIcons ? icons[i] : null;
                item.notice = i < lenNotice ? notices[i].toString() : null;
                item.checkBoxPreferenceKey = i < lenKey ? prefKeys[i].toString() : null;
                // Any string other than true, in any case, reads as false. A missing entry stays
                // null, and the checkbox then defaults to true when read.
                item.defaultCheckBoxPrefVal = i < lenVal ? Boolean.valueOf(defPrefValues[i].toString().equalsIgnoreCase("true")) : null;
                mItems.add(item);
            }
            // An itemDivider from XML wins; otherwise the shared grey drawable is used.
            if (mDivider == null) {
                mDivider = DEFAULT_DIVIDER_DRAWABLE;
            }
        }
    }

    /**
     * Rows are built here rather than in the constructor. removeAllViews in setupTableView
     * discards any children declared inside this view in XML.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setupTableView();
    }

    /**
     * Rebuilds every row from mItems. It clears all children, inflates mItemLayout once per cell
     * and fills whichever views the layout has. A divider goes after each row except the last, so
     * n cells give 2n-1 children. Every setter calls this, so any single change costs a full
     * rebuild.
     */
    private void setupTableView() {
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View menuItemView;
        ViewGroup.LayoutParams params;
        TextView titleTV;
        TextView subTitleTV;
        TextView noticeTV;
        ImageView iconIV;
        CheckBox checkBoxView;
        ImageView indicatorIcon;
        int n = mItems.size();
        int h;
        TableCell item;
        for (int i = 0; i < n; i++) {
            item = mItems.get(i);
            menuItemView = inflater.inflate(mItemLayout, this, false);
            titleTV = (TextView) menuItemView.findViewById(R.id.tableItemTitle);
            subTitleTV = (TextView) menuItemView.findViewById(R.id.tableItemSubtitle);
            noticeTV = (TextView) menuItemView.findViewById(R.id.tableItemNotice);
            iconIV = (ImageView) menuItemView.findViewById(R.id.tableItemIcon);
            checkBoxView = (CheckBox) menuItemView.findViewById(R.id.tableItemCheckBox);
            indicatorIcon = (ImageView) menuItemView.findViewById(R.id.arrow_indicator);
            if (titleTV != null) {
                // Set even when null, which leaves the title view empty but still visible.
                titleTV.setText(item.title);
            }
            if (subTitleTV != null) {
                // An empty or null subtitle hides the view. Otherwise only the text is set, and
                // the freshly inflated view keeps its layout visibility.
                if (TextUtils.isEmpty(item.subTitle)) {
                    subTitleTV.setVisibility(View.GONE);
                } else {
                    subTitleTV.setText(item.subTitle);
                }
            }
            // A notice shows both the notice text and the arrow; a cell without one hides both.
            if (noticeTV != null && item.notice != null) {
                noticeTV.setText(item.notice);
                noticeTV.setVisibility(VISIBLE);
                indicatorIcon.setVisibility(View.VISIBLE);
            } else {
                noticeTV.setVisibility(View.GONE);
                indicatorIcon.setVisibility(GONE);
            }
            if (iconIV != null && item.icon != null) {
                iconIV.setImageDrawable(item.icon);
                iconIV.setVisibility(View.VISIBLE);
            } else {
                iconIV.setVisibility(View.GONE);
            }
            // In the layout editor the loop ends here, before the preference lookup and before the
            // row is added.
            if (isInEditMode()) break;
            // A checkbox appears only for a non-empty key. The saved value is applied before this
            // object is attached as listener, so setting it writes nothing back.
            if (checkBoxView != null && !TextUtils.isEmpty(item.checkBoxPreferenceKey)) {
                checkBoxView.setTag(i);
                // A key never saved falls back to the cell's default, or to true when the cell has
                // none.
                boolean isChecked = PreferenceManager.getDefaultSharedPreferences(getContext())
                        .getBoolean(item.checkBoxPreferenceKey,
                                item.defaultCheckBoxPrefVal == null ? true : item.defaultCheckBoxPrefVal);
                checkBoxView.setChecked(isChecked);
                checkBoxView.setOnCheckedChangeListener(this);
                checkBoxView.setVisibility(View.VISIBLE);
            } else {
                checkBoxView.setVisibility(View.GONE);
            }
            // Same index as the checkbox tag. onClick ignores views whose tag is not an Integer.
            menuItemView.setTag(i);
            menuItemView.setOnClickListener(this);
            // Keeps the row layout's own height when inflation produced params, otherwise wraps
            // content; width always fills this view.
            if ((params = menuItemView.getLayoutParams()) != null) {
                h = params.height;
            } else {
                h = LayoutParams.WRAP_CONTENT;
            }
            addView(menuItemView, new LayoutParams(LayoutParams.MATCH_PARENT, h));
            // No divider after the last row, so dividers only ever sit between rows.
            if ((i == n - 1) == false) {
                addHorizontalDividerView();
            }
        }
    }

    /**
     * Each divider is a plain View with mDivider as its background and mDividerThickness pixels
     * high. All dividers in one layout share the same Drawable object.
     */
    private void addHorizontalDividerView() {
        View hDivider = new View(getContext());
        hDivider.setBackgroundDrawable(mDivider);
        addView(hDivider, new LayoutParams(LayoutParams.MATCH_PARENT, mDividerThickness));
    }

    /**
     * Resolves the cell from the row's index tag and passes it on. Clicks are dropped while no
     * listener is set.
     */
    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof Integer) {
            int idx = ((Integer) tag).intValue();
            if (mListener != null) {
                TableCell item = mItems.get(idx);
                mListener.onTableCellClicked(this, v, idx, item);
            }
        }
    }

    /**
     * Only checkboxes with a key get this listener, so the tag is an index here. commit writes the
     * new state under the cell's key synchronously, on the calling thread.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int idx = ((Integer) buttonView.getTag()).intValue();
        TableCell item = mItems.get(idx);
        PreferenceManager.getDefaultSharedPreferences(getContext())
                .edit()
                .putBoolean(item.checkBoxPreferenceKey, isChecked)
                .commit();
    }

    /**
     * Replaces any earlier listener; null stops click reporting.
     */
    public void setOnTableCellClickedListener(OnTableCellClickedListener listener) {
        mListener = listener;
    }

    /**
     * Stores the text on the cell and rebuilds every row. Positions past the end are ignored, but
     * the rebuild still runs.
     */
    public void setNotice(String notice, int position) {
        TableCell cell = getTableCell(position);
        if (null != cell) {
            cell.setNotice(notice);
        }
        setupTableView();
    }

    public void setTitle(String title, int position) {
        TableCell cell = getTableCell(position);
        if (null != cell) {
            cell.setTitle(title);
        }
        setupTableView();
    }

    public void setSubtitle(String subtitle, int position) {
        TableCell cell = getTableCell(position);
        if (null != cell) {
            cell.setSubTitle(subtitle);
        }
        setupTableView();
    }

    /**
     * Returns null for a position at or past the size. There is no lower-bound check, so a
     * negative position throws from ArrayList.get.
     */
    private TableCell getTableCell(int position) {
        TableCell cell = null;
        if (null != mItems && position < mItems.size()) {
            cell = mItems.get(position);
        }
        return cell;
    }

    /**
     * Receives this layout, the clicked row view, its index and the TableCell it was built from.
     */
    public static interface OnTableCellClickedListener {
        void onTableCellClicked(ViewGroup parent, View view, int idx, TableCell item);
    }
}
