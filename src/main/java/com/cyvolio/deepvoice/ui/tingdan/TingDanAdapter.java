/*
 * Adapter that binds SelectedForm items to the article row layout for the listening list. Row
 * views are reused through a ViewHolder stored as the view's tag. Each bind sets the divider and
 * stores the row position under a keyed tag for the shared long-click listener. It then fills in
 * the source avatar and name, a relative update time, the title, the description and the cover
 * image.
 */
package com.cyvolio.deepvoice.ui.tingdan;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvolio.deepvoice.R;
import com.cyvolio.deepvoice.adapter.SimpleAdapter;
import com.cyvolio.deepvoice.bean.SelectedForm;
import com.cyvolio.deepvoice.listener.CustomLongClickListener;
import com.cyvolio.deepvoice.utils.XlImageLoader;
import com.cyvolio.deepvoice.views.CirclImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TingDanAdapter extends SimpleAdapter {

    /**
     * One listener instance is set on every row; each row carries its position in the keyed tag
     * set in getView.
     */
    private CustomLongClickListener longClickListener;

    public TingDanAdapter(Context context, List<SelectedForm> selectedFormList, CustomLongClickListener longClickListener) {
        super(context, selectedFormList);
        this.longClickListener = longClickListener;
    }

    @Override
    public View getView(Object itemData, int pos, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are looked up and their visibility set only when a row is first inflated; recycled
        // rows keep these settings.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_officeaccount_article_item, parent, false);
            holder.topView = convertView.findViewById(R.id.layout_top);
            holder.topView.setVisibility(View.VISIBLE);
            holder.headImg = (CirclImageView) convertView.findViewById(R.id.officeaccount_img);
            holder.tvOfficeAccountName = (TextView) convertView.findViewById(R.id.officeaccount_name);
            holder.tvUpdateTime = (TextView) convertView.findViewById(R.id.update_data);
            holder.tvUpdateTime.setVisibility(View.VISIBLE);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_article_title);
            holder.tvDes = (TextView) convertView.findViewById(R.id.tv_article_des);
            holder.bottomUpateTime = (TextView) convertView.findViewById(R.id.tv_updatetime_bottom);
            holder.bottomUpateTime.setVisibility(View.VISIBLE);
            holder.layoutAddToTingDan = convertView.findViewById(R.id.tv_addtotingdan);
            holder.imgCover = (ImageView) convertView.findViewById(R.id.img_cover);
            holder.addtingdanTips = convertView.findViewById(R.id.layout_addtingdan_tips);
            holder.topTitle = convertView.findViewById(R.id.layout_top_title);
            holder.imgDivider = convertView.findViewById(R.id.img_divider);
            holder.layoutBottom = convertView.findViewById(R.id.layout_bottom);
            holder.layoutBottom.setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Only the last row hides its divider; the else branch restores it on a recycled view that
        // was last before.
        if (pos == (getData().size() - 1)) {
            holder.imgDivider.setVisibility(View.GONE);
        } else {
            holder.imgDivider.setVisibility(View.VISIBLE);
        }

        // Stored under a resource-id key so it sits beside the ViewHolder tag; it is set again on
        // every bind because a recycled view can move to a different position.
        convertView.setTag(R.id.layout_article_item, pos);
        convertView.setOnLongClickListener(longClickListener);

        final SelectedForm data = (SelectedForm) getItem(pos);
        if (data != null) {
            // weixin_subscription wins over user_info; with neither, the head image is cleared. All
            // name branches fall back to "佚名".
            if (data.weixin_subscription != null) {
                XlImageLoader.showImageWithUrl(data.weixin_subscription.cover_img_id, holder.headImg);
                if (!TextUtils.isEmpty(data.weixin_subscription.name)) {
                    holder.tvOfficeAccountName.setText(data.weixin_subscription.name);
                } else {
                    holder.tvOfficeAccountName.setText("佚名");
                }
            } else if (data.user_info != null) {
                XlImageLoader.showImageWithUrl(data.user_info.head_img_url, holder.headImg);
                if (!TextUtils.isEmpty(data.user_info.nick_name)) {
                    holder.tvOfficeAccountName.setText(data.user_info.nick_name);
                } else {
                    holder.tvOfficeAccountName.setText("佚名");
                }
            } else {
                // With no source, the image loader gets a null URL and the drawable is cleared as
                // well, so a recycled row does not keep another item's avatar.
                XlImageLoader.showImageWithUrl(null, holder.headImg);
                holder.headImg.setImageDrawable(null);
                holder.tvOfficeAccountName.setText("佚名");
            }

            // An empty update_time clears tvUpdateTime.
            if (!TextUtils.isEmpty(data.update_time)) {
                // The pattern parses fields without leading zeros. The fields are compared from
                // year down to minute: a different year prints the full date, a different month
                // prints month-day, a different day prints days ago, a different hour prints hours
                // ago, and otherwise a minute difference below 3 prints the "just now" text.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-M-d H:m:s");
                try {
                    Date updateDate = df.parse(data.update_time);
                    Calendar updateCalendar = Calendar.getInstance();
                    updateCalendar.setTime(updateDate);
                    Date nowDate = new Date();
                    Calendar nowCalendar = Calendar.getInstance();
                    nowCalendar.setTime(nowDate);
                    if (nowCalendar.get(Calendar.YEAR) == updateCalendar.get(Calendar.YEAR)) {
                        if (updateCalendar.get(Calendar.MONTH) == nowCalendar.get(Calendar.MONTH)) {
                            if (updateCalendar.get(Calendar.DAY_OF_MONTH) == nowCalendar.get(Calendar.DAY_OF_MONTH)) {
                                if (nowCalendar.get(Calendar.HOUR_OF_DAY) == updateCalendar.get(Calendar.HOUR_OF_DAY)) {
                                    // For example, now at minute 10 and update at minute 8 give 2,
                                    // which is below 3 and prints the "just now" text; an update
                                    // at minute 5 gives 5 and prints "5分钟前".
                                    if (nowCalendar.get(Calendar.MINUTE) - updateCalendar.get(Calendar.MINUTE) < 3) {
                                        holder.tvUpdateTime.setText("刚刚");
                                    } else {
                                        holder.tvUpdateTime.setText((nowCalendar.get(Calendar.MINUTE) - updateCalendar.get(Calendar.MINUTE)) + "分钟前");
                                    }
                                } else {
                                    holder.tvUpdateTime.setText((nowCalendar.get(Calendar.HOUR_OF_DAY) - updateCalendar.get(Calendar.HOUR_OF_DAY)) + "小时前");
                                }
                            } else {
                                holder.tvUpdateTime.setText((nowCalendar.get(Calendar.DAY_OF_MONTH) - updateCalendar.get(Calendar.DAY_OF_MONTH)) + "天前");
                            }
                        } else {
                            // Calendar.MONTH counts from 0, so 1 is added; a MONTH value of 2
                            // prints as 3.
                            holder.tvUpdateTime.setText((updateCalendar.get(Calendar.MONTH) + 1) + "-" + updateCalendar.get(Calendar.DAY_OF_MONTH) + "更新");
                        }
                    } else {
                        holder.tvUpdateTime.setText(updateCalendar.get(Calendar.YEAR) + "-" + (updateCalendar.get(Calendar.MONTH) + 1) + "-" + updateCalendar.get(Calendar.DAY_OF_MONTH) + "更新");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // When parsing fails, the raw update_time string is shown as it is.
                    holder.tvUpdateTime.setText(data.update_time);
                }
            } else {
                holder.tvUpdateTime.setText("");
            }
            // An empty title or description clears the text a recycled row showed.
            if (!TextUtils.isEmpty(data.title)) {
                holder.tvTitle.setText(data.title);
            } else {
                holder.tvTitle.setText("");
            }
            if (!TextUtils.isEmpty(data.description)) {
                holder.tvDes.setText(data.description);
            } else {
                holder.tvDes.setText("");
            }

            // The cover is loaded on every bind, so recycled rows get the current item's image
            // request.
            XlImageLoader.showImageWithUrl(data.cover_img_id_url, holder.imgCover);
        }
        return convertView;
    }

    /**
     * Holds the views looked up once per inflated row, so a rebind does not search the layout
     * again.
     */
    class ViewHolder {
        CirclImageView headImg;
        TextView tvOfficeAccountName;
        TextView tvUpdateTime;
        TextView tvTitle;     // 标题
        TextView tvDes;       // 描述
        TextView bottomUpateTime;  // 更新时间
        View layoutAddToTingDan;
        ImageView imgCover;
        View addtingdanTips;
        View topView;
        View topTitle;
        View imgDivider;
        View layoutBottom;
    }
}
