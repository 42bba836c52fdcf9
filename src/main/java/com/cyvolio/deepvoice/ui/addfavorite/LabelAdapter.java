/*
 * Adapter that shows each LabelInfo as one label_item view whose text is the item's name.
 */
package com.cyvolio.deepvoice.ui.addfavorite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvolio.deepvoice.R;
import com.cyvolio.deepvoice.adapter.SimpleAdapter;
import com.cyvolio.deepvoice.bean.LabelInfo;

import java.util.List;

public class LabelAdapter extends SimpleAdapter<LabelInfo> {
    public LabelAdapter(Context context, List<LabelInfo> datas) {
        super(context, datas);
    }

    @Override
    public View getView(LabelInfo item, int position, View convertView, ViewGroup parent) {
        // Inflates with attachToRoot false, so the parent supplies the layout params while the
        // list attaches the returned view itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.label_item, parent, false);
        TextView tv = (TextView) view.findViewById(R.id.tv_labelname);
        tv.setText(item.name);
        return view;
    }
}
