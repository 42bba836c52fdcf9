/*
 * Renders each bookmark as a one-line list row and routes taps back to the owning screen. getView
 * reads the player's current progress from the shared service and highlights the row whose index
 * equals it. A tap first records the bookmark's index in the global
 * DeepVoiceConfig.curBookMarkIndex and then calls the supplied BookmarkClickListener. A long press
 * goes only to the listener.
 */
package com.cyvolio.deepvoice.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvolio.deepvoice.R;
import com.cyvolio.deepvoice.bean.BookmarkEntity;
import com.cyvolio.deepvoice.config.DeepVoiceConfig;
import com.cyvolio.deepvoice.mediaPlayer.PlayerServiceDamon;

import java.util.List;

public class BookMarkAdapter extends SimpleAdapter<BookmarkEntity> {
    private BookmarkClickListener listener;
    public BookMarkAdapter(Context context, List<BookmarkEntity> list, BookmarkClickListener listener) {
        super(context, list);
        this.listener = listener;
    }

    public interface BookmarkClickListener{
        void onBookmarkClick(BookmarkEntity entity, int pos);
        void onBookmarkLongClick(BookmarkEntity entity, int pos);
    }

    @Override
    public View getView(final BookmarkEntity item, final int position, View convertView, ViewGroup parent) {
        // Read once per row; a bookmark is drawn in the highlight color only when its index equals
        // this value exactly.
        final long curIndex = PlayerServiceDamon.getInstance().getService().getProgress() ;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_bookmark_info, parent, false);
        }
        TextView tv = (TextView) convertView.findViewById(R.id.tv_name);
        String description = item.description;
        if(TextUtils.isEmpty(description)){
            tv.setText(item.name);
        }else{
            // Descriptions longer than 15 characters are cut to their first 14, so a 20-character
            // description shows 14 characters while one of exactly 15 shows in full; an empty one
            // falls back to the name.
            if(description.length() > 15){
                tv.setText(description.substring(0, 14));
            }else{
                tv.setText(description);
            }
        }
        if(item.index != curIndex){
            tv.setTextColor(mContext.getResources().getColor(R.color.black));
        }else{
            tv.setTextColor(mContext.getResources().getColor(R.color.bookmark_select_color));
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeepVoiceConfig.curBookMarkIndex = item.index;
                listener.onBookmarkClick(item, position);
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onBookmarkLongClick(item, position);
                return true;
            }
        });
        return convertView;
    }
}
