/*
 * Fills the platform two-line list row with a FileInfo's name and path; SimpleAdapter picks the
 * item for each position and wires up row clicks.
 */
package com.cyvolio.deepvoice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvolio.deepvoice.bean.FileInfo;

import java.util.List;

/**
 * Rows of server files: the file name and, below it, its path.
 */
public class FilesAdapter extends SimpleAdapter<FileInfo> {

    public FilesAdapter(Context context, List<FileInfo> list) {
        super(context, list);
    }

    @Override
    public View getView(FileInfo item, int position, View convertView, ViewGroup parent) {
        // Only a fresh row is inflated; a recycled one already has both text views, which are then
        // overwritten so no text from its earlier item remains.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(item.name);
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(item.path);
        return convertView;
    }
}
