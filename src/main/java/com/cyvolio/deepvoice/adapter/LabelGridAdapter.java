/*
 * Shows label names in a grid and lets the user toggle each one, recording the choice in a static
 * map keyed by label id. Because the map is static, every instance of this adapter shares one
 * selection state, and getLabelStatus hands out that same map. getView restores a row's selected
 * look from the map, and its click listener flips the view and writes the new state back.
 */
package com.cyvolio.deepvoice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvolio.deepvoice.R;
import com.cyvolio.deepvoice.bean.LabelModel;
import com.cyvolio.deepvoice.config.AppConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LabelGridAdapter extends SimpleAdapter<LabelModel> {
    private LayoutInflater mInflater;

    /**
     * A label with no key has never been tapped; tapping stores true or false, and entries are
     * never removed.
     */
    private static Map<Long, Boolean> labelStatus = new HashMap<Long, Boolean>();

    public Map<Long, Boolean> getLabelStatus() {
        return labelStatus;
    }

    /**
     * Scans the current list in order; the id must parse as a long or Long.parseLong throws, and
     * an id absent from the list yields an empty string.
     */
    public String getLabelName(String labelId) {
        for (LabelModel model : mList) {
            if (Long.parseLong(labelId) == model.id) {
                return model.name;
            }
        }
        return "";
    }

    public LabelGridAdapter(Context context, List<LabelModel> list) {
        super(context, list);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    class ViewTextHolder {
        public TextView tv;
    }

    @Override
    public View getView(final LabelModel item, int position, View convertView, ViewGroup parent) {
        ViewTextHolder vth = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.gridview_item, parent, false);
            vth = new ViewTextHolder();
            vth.tv = (TextView) convertView.findViewById(R.id.grid_item);
            convertView.setTag(vth);
        } else {
            vth = (ViewTextHolder) convertView.getTag();
        }
        vth.tv.setText(item.name);
        for (final Map.Entry<Long, Boolean> entry : labelStatus.entrySet()) {
            // Compares primitive values, because == on two Long objects compares references and
            // misses equal ids outside the small boxed cache.
            if (entry.getKey().longValue() == item.id.longValue()){
                final ViewTextHolder finalVth = vth;
                // The stored state is applied through AppConfig after 100 ms, not at once; the
                // break is safe because map keys are unique.
                AppConfig.postDelayOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finalVth.tv.setSelected(entry.getValue());
                    }
                }, 100);
                break;
            }
        }
        vth.tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (v.isSelected()) {
                    v.setSelected(false);
                    labelStatus.put(item.id, false);
                } else {
                    v.setSelected(true);
                    labelStatus.put(item.id, true);
                }
            }
        });
        return convertView;
    }

}
