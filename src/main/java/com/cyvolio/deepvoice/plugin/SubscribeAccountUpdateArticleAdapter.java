/*
 * Binds each subscribed account's latest selected article into a recycled list row and lets the
 * user add that article through a booking request. getView inflates the row once per recycled view
 * and keeps its child views in a ViewHolder stored as the view tag. It then fills the account
 * image, name, a relative or absolute update time, and the article title, description and cover
 * from the item at that position. The add button calls addCollection with the selected article's
 * id. addCollection posts a BookingPostRequest through LoadPresent when the shared DeepVoiceConfig
 * login state is set, and otherwise starts login; results appear only as toasts.
 */
package com.cyvolio.deepvoice.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvolio.deepvoice.R;
import com.cyvolio.deepvoice.adapter.SimpleAdapter;
import com.cyvolio.deepvoice.bean.BookingEntityInfo;
import com.cyvolio.deepvoice.bean.SubscribeDataInfo;
import com.cyvolio.deepvoice.config.DeepVoiceConfig;
import com.cyvolio.deepvoice.net.api.BookingPostRequest;
import com.cyvolio.deepvoice.net.load.ILoadResponse;
import com.cyvolio.deepvoice.net.load.LoadPresent;
import com.cyvolio.deepvoice.utils.LoginUtil;
import com.cyvolio.deepvoice.utils.ToastUtils;
import com.cyvolio.deepvoice.utils.XlImageLoader;
import com.cyvolio.deepvoice.views.CirclImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SubscribeAccountUpdateArticleAdapter extends SimpleAdapter {

    /**
     * The list holds SubscribeDataInfo items, and getView casts each getItem result to that type.
     */
    public SubscribeAccountUpdateArticleAdapter(Context context, List<SubscribeDataInfo> accounts) {
        super(context, accounts);
    }

    /**
     * Holds the row's child views so a recycled convertView skips findViewById; one instance lives
     * in each row's tag.
     */
    class ViewHolder {
        View topView;
        CirclImageView headImg;
        TextView tvOfficeAccountName;
        TextView tvUpdateTime;
        TextView tvTitle, tvDes, bottomUpateTime;
        View layoutAddToTingDan;
        View addtingdanTips;
        ImageView imgCover;
        View topTitle;
        View imgDivider;
    }

    @Override
    public View getView(Object item, int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_officeaccount_article_item, parent, false);
            holder.topView = convertView.findViewById(R.id.layout_top);
            // These visibilities are set once at inflation and never changed on later binds, so
            // the update time always shows in the bottom field and never in the header field.
            holder.topView.setVisibility(View.VISIBLE);
            holder.headImg = convertView.findViewById(R.id.officeaccount_img);
            holder.tvOfficeAccountName = convertView.findViewById(R.id.officeaccount_name);
            holder.tvUpdateTime = convertView.findViewById(R.id.update_data);
            holder.tvUpdateTime.setVisibility(View.GONE);
            holder.tvTitle = convertView.findViewById(R.id.tv_article_title);
            holder.tvDes = convertView.findViewById(R.id.tv_article_des);
            holder.bottomUpateTime = convertView.findViewById(R.id.tv_updatetime_bottom);
            holder.bottomUpateTime.setVisibility(View.VISIBLE);
            holder.layoutAddToTingDan = convertView.findViewById(R.id.tv_addtotingdan);
            holder.imgCover = convertView.findViewById(R.id.img_cover);
            holder.addtingdanTips = convertView.findViewById(R.id.layout_addtingdan_tips);
            holder.topTitle = convertView.findViewById(R.id.layout_top_title);
            holder.imgDivider = convertView.findViewById(R.id.img_divider);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Only the first row shows the add tips; the else branch is needed because a view recycled
        // from position 0 would otherwise keep them visible.
        if (position == 0) {
            holder.addtingdanTips.setVisibility(View.VISIBLE);
        } else {
            holder.addtingdanTips.setVisibility(View.GONE);
        }

        // The last row hides its divider: with 5 items, position 4 hides it and positions 0 to 3
        // show it.
        if (position == getData().size() - 1) {
            holder.imgDivider.setVisibility(View.GONE);
        } else {
            holder.imgDivider.setVisibility(View.VISIBLE);
        }

        final SubscribeDataInfo subscribeDataInfo = (SubscribeDataInfo) getItem(position);
        // All binding below runs only when the item has a selected article; otherwise the view is
        // returned as it came, with no new click listener.
        if (subscribeDataInfo != null && subscribeDataInfo.weixin_article != null
                && subscribeDataInfo.weixin_article.selected != null) {
            XlImageLoader.showImageWithUrl(subscribeDataInfo.cover_img_id, holder.headImg);
            if (!TextUtils.isEmpty(subscribeDataInfo.name)) {
                holder.tvOfficeAccountName.setText(subscribeDataInfo.name);
            }
            if (!TextUtils.isEmpty(subscribeDataInfo.update_time)) {
                // Single-letter fields parse values with or without leading zeros in month, day,
                // hour, minute and second, and a new formatter is built on every bind.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-M-d H:m:s");

                Date date = null;
                try {
                    date = dateFormat.parse(subscribeDataInfo.update_time);

                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);

                    Date nowDate = new Date();
                    Calendar calendarNow = Calendar.getInstance();
                    calendarNow.setTime(nowDate);

                    // Relative text for recent updates, a plain date for older ones
                    if (calendarNow.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) {
                        if (calendar.get(Calendar.MONTH) == calendarNow.get(Calendar.MONTH)) {
                            if (calendar.get(Calendar.DAY_OF_MONTH) == calendarNow.get(Calendar.DAY_OF_MONTH)) {
                                if (calendarNow.get(Calendar.HOUR_OF_DAY) == calendar.get(Calendar.HOUR_OF_DAY)) {

                                    // Within the same hour, a gap under 3 minutes shows "刚刚"; for
                                    // example, minute 40 now against minute 36 at update gives 4,
                                    // shown as "4分钟前".
                                    if (calendarNow.get(Calendar.MINUTE) - calendar.get(Calendar.MINUTE) < 3) {
                                        holder.bottomUpateTime.setText("刚刚");
                                    } else
                                        holder.bottomUpateTime.setText((calendarNow.get(Calendar.MINUTE) - calendar.get(Calendar.MINUTE)) + "分钟前");

                                } else {
                                    // Same day but a different hour shows only the hour gap, so
                                    // now 15 and updated 9 gives "6小时前" whatever the minutes are.
                                    holder.bottomUpateTime.setText((calendarNow.get(Calendar.HOUR_OF_DAY)
                                            - calendar.get(Calendar.HOUR_OF_DAY)) + "小时前");
                                }
                            } else {
                                // Same month but a different day shows the day-of-month gap, so 20
                                // minus 17 gives "3天前".
                                holder.bottomUpateTime.setText((calendarNow.get(Calendar.DATE) - calendar.get(Calendar.DATE)) + "天前");
                            }
                        } else {
                            // Same year but a different month: Calendar months start at 0, so 1 is
                            // added, and a March 5 update shows as "3-5" followed by the "更新"
                            // suffix.
                            holder.bottomUpateTime.setText(calendar.get(Calendar.MONTH) + 1 + "-" + calendar.get(Calendar.DAY_OF_MONTH) + "更新");
                        }
                    } else {
                        // An update from a different year shows the full year-month-day with the
                        // same suffix.
                        holder.bottomUpateTime.setText(calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-"
                                + calendar.get(Calendar.DAY_OF_MONTH) + "更新");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Text the pattern cannot parse throws, and the raw server string is shown
                    // instead.
                    holder.bottomUpateTime.setText(subscribeDataInfo.update_time);
                }
            }

            if (subscribeDataInfo.weixin_article != null &&
                    subscribeDataInfo.weixin_article.selected != null && !TextUtils.isEmpty(subscribeDataInfo.weixin_article.selected.title)) {
                holder.tvTitle.setText(subscribeDataInfo.weixin_article.selected.title);
            }

            if (subscribeDataInfo.weixin_article != null &&
                    subscribeDataInfo.weixin_article.selected != null && !TextUtils.isEmpty(subscribeDataInfo.weixin_article.selected.description)) {
                holder.tvDes.setText(subscribeDataInfo.weixin_article.selected.description);
            }

            if (subscribeDataInfo.weixin_article != null &&
                    subscribeDataInfo.weixin_article.selected != null) {
                XlImageLoader.showImageWithUrl(subscribeDataInfo.weixin_article.selected.cover_img_id_url, holder.imgCover);
            }

            // A new listener is set on every bind, so a recycled row adds the article of its
            // current position; subscribeDataInfo is final so the anonymous class can capture it.
            holder.layoutAddToTingDan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (subscribeDataInfo.weixin_article != null &&
                            subscribeDataInfo.weixin_article.selected != null)
                        addCollection(subscribeDataInfo.weixin_article.selected.id);
                }
            });
        }

        return convertView;
    }

    /**
     * An id of 0 is rejected at once with the failure toast. Otherwise the request is sent only
     * for a logged-in user with user info present; without them login is opened and nothing is
     * added.
     */
    private void addCollection(long selectedId) {
        if (selectedId == 0) {
            ToastUtils.showToastOnce("添加失败");
            return;
        }
        LoadPresent loadPresent = new LoadPresent(new ILoadResponse() {
            @Override
            public void setResponse(Object response) {
                if (response != null && response instanceof BookingEntityInfo) {
                    // Codes 0 and 2 both count as success. A BookingEntityInfo with any other code
                    // shows no toast, while a null response or one of another type shows the
                    // failure toast.
                    if (((BookingEntityInfo) response).code == 0 || ((BookingEntityInfo) response).code == 2) {
                        ToastUtils.showToastOnce("添加成功");
                    }
                } else {
                    ToastUtils.showToastOnce("添加失败");
                }
            }

            @Override
            public void setErrorResp() {
                ToastUtils.showToastOnce("添加失败");
            }
        });
        if (DeepVoiceConfig.isLogin && DeepVoiceConfig.userInfo != null) {
            BookingPostRequest bookingPostRequest = new BookingPostRequest(selectedId, DeepVoiceConfig.userInfo.id);
            // BookingEntityInfo.class is the type that setResponse later checks with instanceof.
            loadPresent.loadData(bookingPostRequest, BookingEntityInfo.class, false, 1);
        } else {
            // No request is queued here, so after logging in the user has to tap add again.
            LoginUtil.login(mContext);
        }
    }
}
