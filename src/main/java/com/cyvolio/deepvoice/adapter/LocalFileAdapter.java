/*
 * Same row binding as FilesAdapter but for LocalFileInfo: fileName goes in the first line and
 * filePath in the second of the platform two-line layout, while SimpleAdapter supplies the item
 * and click wiring.
 */
package com.cyvolio.deepvoice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvolio.deepvoice.bean.LocalFileInfo;

import java.util.List;

/**
 * Rows of recently opened local files: the file name and, below it, its path.
 */
public class LocalFileAdapter extends SimpleAdapter<LocalFileInfo> {

    public LocalFileAdapter(Context context, List<LocalFileInfo> list) {
        super(context, list);
    }

    @Override
    public View getView(LocalFileInfo item, int position, View convertView, ViewGroup parent) {
        // A row handed back for reuse keeps its layout, so inflation happens only when none is
        // given; both texts are always reset.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(item.fileName);
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(item.filePath);
        return convertView;
    }
}
