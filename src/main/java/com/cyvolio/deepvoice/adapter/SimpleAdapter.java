/*
 * Each platform request for a row goes through getView(int, ...), which looks up the item, calls
 * the subclass's typed getView and then binds the row click.
 */
package com.cyvolio.deepvoice.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base of the list adapters. It keeps the caller's list itself (not a copy), so a caller that
 * changes that list in place and calls notifyDataSetChanged sees the change. Subclasses build a
 * row in getView(T, int, View, ViewGroup); when an OnItemClickListener is set, a click on the row
 * reports the adapter position of that row.
 */
public abstract class SimpleAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> mList;
    private OnItemClickListener mOnItemClickListener;

    public SimpleAdapter(Context context, List<T> list) {
        mContext = context;
        mList = list;
    }

    public List<T> getData() {
        return mList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view asks for no rows and getItem is never
        // reached.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an item's id shifts when items before it are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View view = getView(getItem(position), position, convertView, parent);
        // Binding on every call matters for recycled rows: the new handler replaces one that
        // captured an older position.
        if (view != null && mOnItemClickListener != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read again at click time, so setting it to null later
                    // silences rows that were already bound.
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(parent, v, position, getItemId(position));
                    }
                }
            });
        }
        return view;
    }

    public abstract View getView(T item, int position, View convertView, ViewGroup parent);

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(ViewGroup parent, View view, int position, long id);
    }
}
