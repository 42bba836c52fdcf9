/*
 * Binds Segment items to list rows, showing each segment's text in a font loaded from assets. It
 * marks rows by position: the playing row gets another text colour, a clicked row flashes its
 * background once, and a selected row shows a selection image. Each notify method stores one
 * position and calls notifyDataSetChanged(), and getView compares every bound position against the
 * stored ones.
 */
package com.cyvolio.deepvoice.mediaPlayer.mock;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvolio.deepvoice.R;
import com.cyvolio.deepvoice.adapter.SimpleAdapter;
import com.cyvolio.deepvoice.mediaPlayer.Segment;
import com.cyvolio.deepvoice.utils.XLLog;

import java.util.List;

public class PageAdapter extends SimpleAdapter<Segment> {

    private static final String TAG = PageAdapter.class.getSimpleName();

    private int mCurrentPlayingIndex = -1;
    private int mCurrentClickIndex = -1;
    private int mCurrentSelectIndex = -1;
    /**
     * Stays null if the font cannot be loaded, and rows then keep their default typeface.
     */
    Typeface tf;

    public PageAdapter(Context context, List<Segment> list) {
        super(context, list);


        try {
            tf = Typeface.createFromAsset(context.getAssets(), "fonts/mini_fang_zheng_song_san_jian_ti.ttf");

        } catch (Exception e) {
            e.printStackTrace();
            e.getMessage();
            XLLog.d(TAG, "加载字体出错");
        }
    }

    @Override
    public View getView(final Segment segment, final int position, View convertView, ViewGroup parent) {
        // A recycled convertView carries its ViewHolder in its tag, so the child lookups run only
        // once per inflated view.
        final ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_segment, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_segment);
            viewHolder.imgBg = (ImageView) convertView.findViewById(R.id.img_bg);
            viewHolder.imgSelect = (ImageView) convertView.findViewById(R.id.img_select);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (tf != null) {
            viewHolder.tvContent.setTypeface(tf);
        }
        viewHolder.tvContent.setText(segment.content);
        // Colour and selection image are reset on every bind, because a recycled view may still
        // show another row's state.
        viewHolder.tvContent.setTextColor(mContext.getResources().getColor(R.color.black));
        viewHolder.imgSelect.setVisibility(View.GONE);

        if (position == mCurrentClickIndex) {
            XLLog.d(TAG, "click");
            // Alpha runs from 0 to 1 and back to 0 over 200 ms, and the update listener below
            // applies it to imgBg.
            ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(viewHolder.imgBg, "property", 0.0f, 1.0f, 0.0f);
            alphaAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float val = (float) animation.getAnimatedValue();
                    viewHolder.imgBg.setAlpha(val);
                }
            });
            alphaAnimation.setDuration(200);
            alphaAnimation.start();

            // The flash is one-shot: clearing the index keeps later rebinds of this row from
            // replaying it.
            mCurrentClickIndex = -1;
        }
        if (position == mCurrentSelectIndex) {
            viewHolder.imgSelect.setVisibility(View.VISIBLE);
        }

        // Checked after the selection so that playing wins. When the selected row becomes the
        // playing row, its selection image is hidden and the selection is dropped.
        if (position == mCurrentPlayingIndex) {
            viewHolder.tvContent.setTextColor(mContext.getResources().getColor(R.color.common_text_color));
            if (viewHolder.imgSelect.getVisibility() == View.VISIBLE) {
                viewHolder.imgSelect.setVisibility(View.GONE);
                mCurrentSelectIndex = -1;
            }
        }

        return convertView;
    }

    public void notfiyChangeTextColorToPlayState(int position) {
        mCurrentPlayingIndex = position;
        notifyDataSetChanged();
    }

    public void notifyChangeTextColorToClickState(int position) {
        mCurrentClickIndex = position;
        notifyDataSetChanged();
    }

    public void notifyChangeTextColorToSelectState(int position) {
        mCurrentSelectIndex = position;
        notifyDataSetChanged();
    }


    class ViewHolder {
        TextView tvContent;
        ImageView imgBg;
        ImageView imgSelect;
    }
}
