/*
 * Lists the urls read from ClipboardHelper once at construction, each one starting selected, and
 * lets the user tap rows to toggle them. Each SelectUrl row object holds a url and its flag.
 * getView draws the flag as a selected or unselected icon; on a tap it flips the flag, redraws the
 * list and reports through ItemSelectListener whether any url is still selected.
 * getSelectedUrlList returns the currently selected urls in list order.
 */
package com.cyvolio.deepvoice.clipboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvolio.deepvoice.R;
import com.cyvolio.deepvoice.utils.ClipboardHelper;

import java.util.ArrayList;
import java.util.List;

public class ClipboardUrlAdapter extends BaseAdapter {

    private static final String TAG = ClipboardUrlAdapter.class.getSimpleName();
    /**
     * Row models in clipboard order; only the constructor fills this list, so later clipboard
     * changes are not seen.
     */
    private List<SelectUrl> mUrlList;
    private Context mContext;
    /**
     * Optional; while it is null, toggles are not reported to anyone.
     */
    private ItemSelectListener selectListener;

    /**
     * Caches a row's child views in the row's tag so that recycled rows skip the findViewById
     * lookups.
     */
    private static class ViewHolder {
        private TextView urlText;
        private ImageView selectImage;
    }

    public ClipboardUrlAdapter(Context context) {
        mContext = context;
        initUrlList();
    }

    /**
     * A null or empty result from ClipboardHelper leaves the list empty, so the adapter shows no
     * rows; duplicate urls become separate rows.
     */
    private void initUrlList() {
        mUrlList = new ArrayList<>();
        List<String> allUrls = ClipboardHelper.getInstance().getClipboardUrls();
        if (allUrls != null && allUrls.size() > 0) {
            for (String url: allUrls) {
                mUrlList.add(new SelectUrl(url, true));
            }
        }
    }

    /**
     * Returns the adapter's own list, not a copy, so changes made through it change what the
     * adapter shows and reports.
     */
    public List<SelectUrl> getSelectUrls() {
        return mUrlList;
    }

    /**
     * Builds a fresh list from the current flags on each call, keeping row order, and returns an
     * empty list when nothing is selected. Example: rows a (selected), b (unselected), c
     * (selected) give [a, c].
     */
    public List<String> getSelectedUrlList() {
        List<String> selectedUrls = new ArrayList<>();
        List<SelectUrl> selectUrls = getSelectUrls();
        for (SelectUrl selectUrl : selectUrls) {
            if (selectUrl.isSelected) {
                selectedUrls.add(selectUrl.url);
            }
        }
        return selectedUrls;
    }

    @Override
    public int getCount() {
        return mUrlList.size();
    }

    @Override
    public Object getItem(int position) {
        return mUrlList.get(position);
    }

    /**
     * Item ids are simply the row positions.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Views are inflated and cached only for a new row; a recycled row reuses the holder
        // stored in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_clipboard_url, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.urlText = (TextView) convertView.findViewById(R.id.url_text);
            viewHolder.selectImage = (ImageView) convertView.findViewById(R.id.select_image);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final SelectUrl selectUrl = (SelectUrl) getItem(position);
        viewHolder.urlText.setText(selectUrl.url);
        if (selectUrl.isSelected) {
            viewHolder.selectImage.setImageResource(R.drawable.url_selected);
        } else {
            viewHolder.selectImage.setImageResource(R.drawable.url_unselected);
        }
        // A new listener is set on every bind, so a recycled row toggles the item it now shows and
        // not the one it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectUrl.isSelected = !selectUrl.isSelected;
                // Redraws first so the icon matches the flag, then tells the listener the new
                // selection state.
                ClipboardUrlAdapter.this.notifyDataSetChanged();
                ClipboardUrlAdapter.this.checkItemSelected();
            }
        });
        return convertView;
    }

    public void setItemSelectListener(ItemSelectListener listener) {
        selectListener = listener;
    }

    /**
     * Runs only after a row tap, so the listener hears nothing of the initial all-selected state.
     * Example: with two urls, deselecting both calls onUnSelectAll on the second tap, and
     * reselecting one then calls onSelectItem.
     */
    private void checkItemSelected() {
        if (selectListener != null) {
            if (getSelectedUrlList().isEmpty()) {
                selectListener.onUnSelectAll();
            } else {
                selectListener.onSelectItem();
            }
        }
    }

    public static interface ItemSelectListener {
        public void onUnSelectAll();
        public void onSelectItem();
    }

    /**
     * Inner row model whose private fields the adapter reads and writes directly.
     */
    private class SelectUrl {
        private String url;
        private boolean isSelected;

        public SelectUrl(String url, boolean selected) {
            this.url = url;
            this.isSelected = selected;
        }
    }
}
