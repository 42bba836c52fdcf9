/*
 * Binds news items to list rows using the view-holder pattern. Each row shows the article title, a
 * download mark and an animated play indicator. A row is inflated once and its holder is stored as
 * the view tag, so recycled rows skip the findViewById lookups.
 */
package com.cyvolio.deepvoice.ui.play;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvolio.deepvoice.R;
import com.cyvolio.deepvoice.adapter.SimpleAdapter;
import com.cyvolio.deepvoice.bean.NewsUIBean;
import com.cyvolio.deepvoice.commonview.GifView;

import java.util.List;

public class NewsAdapter extends SimpleAdapter<NewsUIBean> {
    private LayoutInflater mInflater;

    /**
     * Caches the row's child views so a recycled row can be rebound directly.
     */
    class ViewHolder {
        TextView tvNewsTitle;
        GifView imgPlayState;
        ImageView imgDownloadState;
    }

    public NewsAdapter(Context context, List<NewsUIBean> datas) {
        super(context, datas);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(NewsUIBean item, int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_newsitem, parent, false);
            holder = new ViewHolder();
            holder.tvNewsTitle = (TextView) convertView.findViewById(R.id.tv_news_title);
            holder.imgDownloadState = (ImageView) convertView.findViewById(R.id.img_downloadstate);
            holder.imgPlayState = (GifView) convertView.findViewById(R.id.img_playstate);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every branch below sets both visibility and state, so a recycled row never keeps the
        // previous item's marks or colour.
        holder.tvNewsTitle.setText(item.articleInfo.getSelectedForm().title);
        // Only a download state of exactly 1 shows the mark; every other value hides it.
        if (item.downloadState == 1) {
            holder.imgDownloadState.setVisibility(View.VISIBLE);
        } else {
            holder.imgDownloadState.setVisibility(View.GONE);
        }
        // A play state of 1 runs the animation and colours the title orange. Any other value
        // pauses the animation, hides it and restores the normal text colour.
        if (item.playState == 1) {
            holder.imgPlayState.setVisibility(View.VISIBLE);
            holder.imgPlayState.setPaused(false);
            holder.tvNewsTitle.setTextColor(mContext.getResources().getColor(R.color.common_orange_color));
        } else {
            holder.imgPlayState.setPaused(true);
            holder.imgPlayState.setVisibility(View.GONE);
            holder.tvNewsTitle.setTextColor(mContext.getResources().getColor(R.color.newslist_item_textcolor));
        }
        return convertView;
    }

}
