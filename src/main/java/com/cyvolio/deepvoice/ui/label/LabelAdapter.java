/*
 * Binds each label in a list to a grid cell that shows the label's name, shrinking the text as the
 * name gets longer. A cell whose item has isUserLabel set shows a remove icon that reports clicks
 * to the remove listener. Any other cell hides the icon and reports taps on its text to the add
 * listener. Both listeners are optional and are read at click time, so they may be set after the
 * adapter is built.
 */
package com.cyvolio.deepvoice.ui.label;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvolio.deepvoice.R;
import com.cyvolio.deepvoice.adapter.SimpleAdapter;
import com.cyvolio.deepvoice.utils.ScreenUtils;

import java.util.List;

public class LabelAdapter extends SimpleAdapter<LabelUIItem> {

    /**
     * Null until set; while null, clicks are ignored.
     */
    private OnRemoveLableClickListener onRemoveLableClickListener;
    private OnAddLableClickListener onAddLableClickListener;

    public void setOnRemoveLableClickListener(OnRemoveLableClickListener listener) {
        this.onRemoveLableClickListener = listener;
    }

    public void setOnAddLableClickListener(OnAddLableClickListener listener) {
        this.onAddLableClickListener = listener;
    }

    public LabelAdapter(Context context, List<LabelUIItem> datas) {
        super(context, datas);
    }

    /**
     * When a recycled view is passed in, its holder is reused, so each call sets the text size,
     * icon visibility and click listener again rather than relying on what the layout starts with.
     */
    @Override
    public View getView(final LabelUIItem item, int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_label, parent, false);
            holder.tvLabel = (TextView) convertView.findViewById(R.id.tv_label);
            holder.imgRemoveLabel = (ImageView) convertView.findViewById(R.id.img_removelabel);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The text size steps down by half a unit for every two extra characters, computed through
        // ScreenUtils.dip2px. For example, a six-character name falls in the up-to-seven branch
        // and gets dip2px(4), while a name of more than thirteen characters gets dip2px(2).
        int nameLength = item.labelInfo.name.length();
        if(nameLength <= 4){
            holder.tvLabel.setTextSize(ScreenUtils.dip2px(5));
        }else if(nameLength <= 5){
            holder.tvLabel.setTextSize(ScreenUtils.dip2px((float) 4.5));
        }else if(nameLength <= 7){
            holder.tvLabel.setTextSize(ScreenUtils.dip2px(4));
        }else if(nameLength <= 9){
            holder.tvLabel.setTextSize(ScreenUtils.dip2px((float) 3.5));
        }else if(nameLength <= 11){
            holder.tvLabel.setTextSize(ScreenUtils.dip2px(3));
        }else if(nameLength <= 13){
            holder.tvLabel.setTextSize(ScreenUtils.dip2px((float) 2.5));
        }else{
            holder.tvLabel.setTextSize(ScreenUtils.dip2px(2));
        }

        // The flag decides the click target: user labels are removed through the icon, and other
        // labels are added by tapping their text.
        if (item.isUserLabel) {
            holder.imgRemoveLabel.setVisibility(View.VISIBLE);
            holder.imgRemoveLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onRemoveLableClickListener != null) {
                        onRemoveLableClickListener.onRemoveLabelClick(item);
                    }
                }
            });
        } else {
            holder.imgRemoveLabel.setVisibility(View.GONE);
            holder.tvLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onAddLableClickListener != null) {
                        onAddLableClickListener.onAddLabelClick(item);
                    }
                }
            });
        }
        holder.tvLabel.setText(item.labelInfo.name);

        return convertView;
    }

    class ViewHolder {
        TextView tvLabel;
        ImageView imgRemoveLabel;
    }

    public interface OnRemoveLableClickListener {
        void onRemoveLabelClick(LabelUIItem item);
    }

    public interface OnAddLableClickListener {
        void onAddLabelClick(LabelUIItem item);
    }
}
