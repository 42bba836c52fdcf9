/*
 * Fills a list row for a recommended entry with its cover, title, author line, optional
 * recommendation text and view count. Rows are recycled through a holder kept in the view tag.
 * Every call rewrites each bound view, so a reused row shows only the current item.
 */
package com.cyvolio.deepvoice.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvolio.deepvoice.R;
import com.cyvolio.deepvoice.bean.SelectedForm;
import com.cyvolio.deepvoice.utils.XlImageLoader;

import java.util.List;

public class ConcernAdapter extends SimpleAdapter<SelectedForm>{
    private LayoutInflater mInflater;

    public ConcernAdapter(Context context, List<SelectedForm> list) {
        super(context, list);
        mInflater  = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public View getView(SelectedForm item, int position, View convertView, ViewGroup parent) {
        ConcernViewHolder concernVh;
        if (convertView == null) {
            concernVh = new ConcernViewHolder();
            convertView = mInflater.inflate(R.layout.select_list_item_concern, parent, false);
            concernVh.concernImg = (ImageView)convertView.findViewById(R.id.concern_img);
            concernVh.concernTitle = (TextView)convertView.findViewById(R.id.concern_title);
            concernVh.authorInfo = (TextView)convertView.findViewById(R.id.concern_author);
            concernVh.concernComment = (TextView)convertView.findViewById(R.id.concern_comment);
            concernVh.concernColon = (TextView)convertView.findViewById(R.id.concern_author_colon);
            concernVh.concernCount = (TextView)convertView.findViewById(R.id.concern_view_count);
            concernVh.concernLayout = convertView.findViewById(R.id.concern_layout);
            convertView.setTag(concernVh);
        } else {
            concernVh = (ConcernViewHolder)convertView.getTag();
        }


        XlImageLoader.showImageWithUrl(item.cover_img_id_url, concernVh.concernImg);
        concernVh.concernTitle.setText(item.title);
        // The author line is the nickname with the fixed '•推荐' suffix appended.
        concernVh.authorInfo.setText(item.user_info.nick_name + "•推荐");
        // With no recommendation the colon is made INVISIBLE rather than GONE, so it still takes
        // its space and the row layout does not shift. The comment text is also cleared, otherwise
        // a recycled row would keep the previous item's text.
        if (TextUtils.isEmpty(item.recommend)) {
            concernVh.concernColon.setVisibility(View.INVISIBLE);
            concernVh.concernComment.setText("");
        } else {
            concernVh.concernColon.setVisibility(View.VISIBLE);
            concernVh.concernComment.setText(item.recommend);
        }
        // Concatenating with an empty string makes the count a String, so setText never picks its
        // int resource-id overload.
        concernVh.concernCount.setText("" + item.views);
        return convertView;
    }

    class ConcernViewHolder {
        ImageView concernImg;
        TextView concernTitle;
        TextView authorInfo;
        TextView concernComment;
        TextView concernCount;
        TextView concernColon;
        View concernLayout;
    }

}
