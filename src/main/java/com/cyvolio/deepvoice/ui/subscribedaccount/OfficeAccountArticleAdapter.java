/*
 * Binds SelectedForm items to article rows. Each row shows a cover, title and description, a
 * relative update time, and an add button that sends a request to the server. Rows are recycled
 * through a ViewHolder kept as the view's tag. The header views and the top update time are hidden
 * once, when the row is inflated. The tip appears only on the first row, and the divider is hidden
 * on the last. The add button calls addCollection, which chooses between two requests depending on
 * whether the item has an id, and reports the outcome with a toast.
 */
package com.cyvolio.deepvoice.ui.subscribedaccount;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvolio.deepvoice.R;
import com.cyvolio.deepvoice.adapter.SimpleAdapter;
import com.cyvolio.deepvoice.bean.AddCollectionEntityInfo;
import com.cyvolio.deepvoice.bean.BookingEntityInfo;
import com.cyvolio.deepvoice.bean.SelectedForm;
import com.cyvolio.deepvoice.config.DeepVoiceConfig;
import com.cyvolio.deepvoice.net.api.AddCollectionPostRequest;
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

/**
 * Uses the raw SimpleAdapter type; getView casts each item to SelectedForm itself.
 */
public class OfficeAccountArticleAdapter extends SimpleAdapter {

    public OfficeAccountArticleAdapter(Context context, List<SelectedForm> selectedFormList) {
        super(context, selectedFormList);
    }

    @Override
    public View getView(Object item, final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_officeaccount_article_item, parent, false);

            // These visibility settings are made only at inflation, and nothing later changes
            // them, so recycled rows keep them.
            holder.topView = convertView.findViewById(R.id.layout_top);
            holder.topView.setVisibility(View.GONE);
            holder.headImg = (CirclImageView) convertView.findViewById(R.id.officeaccount_img);
            holder.tvOfficeAccountName = (TextView) convertView.findViewById(R.id.officeaccount_name);
            holder.tvUpdateTime = (TextView) convertView.findViewById(R.id.update_data);
            holder.tvUpdateTime.setVisibility(View.GONE);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_article_title);
            holder.tvDes = (TextView) convertView.findViewById(R.id.tv_article_des);
            holder.bottomUpateTime = (TextView) convertView.findViewById(R.id.tv_updatetime_bottom);
            holder.bottomUpateTime.setVisibility(View.VISIBLE);

            holder.layoutAddToTingDan = convertView.findViewById(R.id.layout_addtotingdan);
            holder.imgCover = (ImageView) convertView.findViewById(R.id.img_cover);
            holder.addtingdanTips = convertView.findViewById(R.id.layout_addtingdan_tips);
            holder.imgDivider = convertView.findViewById(R.id.img_divider);

            holder.bottomPadding = convertView.findViewById(R.id.layout_bottom_padding);
            holder.bottomPadding.setVisibility(View.VISIBLE);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both branches set the tip's visibility because a recycled view may come from another
        // position.
        if (position == 0) {
            holder.addtingdanTips.setVisibility(View.VISIBLE);
        } else {
            holder.addtingdanTips.setVisibility(View.GONE);
        }

        // With 5 items, only position 4 hides its divider.
        if (position == (getData().size() - 1)) {
            holder.imgDivider.setVisibility(View.GONE);
        } else {
            holder.imgDivider.setVisibility(View.VISIBLE);
        }

        // When getItem returns null, none of the row's content or its click listener is rebound.
        final SelectedForm selectedForm = (SelectedForm) getItem(position);
        if (selectedForm != null) {
            XlImageLoader.showImageWithUrl(selectedForm.cover_img_id_url, holder.imgCover);
            holder.tvTitle.setText(selectedForm.title);
            holder.tvDes.setText(selectedForm.description);
            if (!TextUtils.isEmpty(selectedForm.update_time)) {
                // Single-letter fields accept one or two digits, so times like "9:5:0" and
                // "09:05:00" both parse. Any parse failure goes to the catch below.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d H:m:s");
                try {
                    Date updateDate = sdf.parse(selectedForm.update_time);
                    Calendar updateCal = Calendar.getInstance();
                    updateCal.setTime(updateDate);
                    Date nowDate = new Date();
                    Calendar nowCal = Calendar.getInstance();
                    nowCal.setTime(nowDate);
                    // Fields are compared from year down to minute, and the first one that differs
                    // decides the label. For example, with now at 14:20 on the same day, an update
                    // at 14:18 gives a difference of 2, shown as the "just now" text. An update at
                    // 14:10 gives "10 minutes ago", and one at 11:50 gives "3 hours ago". If the
                    // day of the month differs, for example now 12 and update 9, the label is "3
                    // days ago".
                    if (nowCal.get(Calendar.YEAR) == updateCal.get(Calendar.YEAR)) {
                        if (updateCal.get(Calendar.MONTH) == nowCal.get(Calendar.MONTH)) {
                            if (updateCal.get(Calendar.DAY_OF_MONTH) == nowCal.get(Calendar.DAY_OF_MONTH)) {
                                if (nowCal.get(Calendar.HOUR_OF_DAY) == updateCal.get(Calendar.HOUR_OF_DAY)) {
                                    if (nowCal.get(Calendar.MINUTE) - updateCal.get(Calendar.MINUTE) < 3) {
                                        holder.bottomUpateTime.setText("刚刚");
                                    } else {
                                        holder.bottomUpateTime.setText((nowCal.get(Calendar.MINUTE) - updateCal.get(Calendar.MINUTE)) + "分钟前");
                                    }
                                } else {
                                    holder.bottomUpateTime.setText((nowCal.get(Calendar.HOUR_OF_DAY) - updateCal.get(Calendar.HOUR_OF_DAY)) + "小时前");
                                }
                            } else {
                                holder.bottomUpateTime.setText((nowCal.get(Calendar.DAY_OF_MONTH) - updateCal.get(Calendar.DATE)) + "天前");
                            }
                        } else {
                            // Calendar.MONTH counts from 0, so 1 is added to show the usual month
                            // number in the "month-day" label.
                            holder.bottomUpateTime.setText((updateCal.get(Calendar.MONTH) + 1) + "-" + updateCal.get(Calendar.DATE) + "更新");
                        }
                    } else {
                        holder.bottomUpateTime.setText(updateCal.get(Calendar.YEAR) + "-" + (updateCal.get(Calendar.MONTH) + 1) + "-" + updateCal.get(Calendar.DATE) + "更新");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    holder.bottomUpateTime.setText(selectedForm.update_time);
                }
            } else {
                // Clears the text left by a recycled row when the item has no update time.
                holder.bottomUpateTime.setText("");
            }
            // A new listener is set on every bind and captures this row's holder and item, so a
            // recycled row never adds the item it showed before.
            holder.layoutAddToTingDan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addCollection(holder, selectedForm);
                }
            });
        }
        return convertView;
    }

    /**
     * An id of 0 is rejected without a request; a row without an id (an account opened from
     * search) is added by its URL, as its tap adds it. When not logged in it starts login instead
     * of sending the request.
     */
    private void addCollection(ViewHolder holder, SelectedForm selectedForm) {
        if (selectedForm.id != null && selectedForm.id == 0) {
            ToastUtils.showToastOnce("添加失败");
        } else {
            LoadPresent present = new LoadPresent(new ILoadResponse() {
                @Override
                public void setResponse(Object data) {
                    // Both response types count codes 0 and 2 as success; any other code gives no
                    // toast at all. A null or unexpected object shows the failure toast.
                    if (data != null && data instanceof BookingEntityInfo) {
                        BookingEntityInfo info = (BookingEntityInfo) data;
                        if (info.code == 0 || info.code == 2) {
                            ToastUtils.showToastOnce("添加成功");
                        }
                    } else if (data instanceof AddCollectionEntityInfo) {
                        if (((AddCollectionEntityInfo) data).code == 0 || ((AddCollectionEntityInfo) data).code == 2) {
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
                if (selectedForm.id == null) {
                    AddCollectionPostRequest request = new AddCollectionPostRequest(DeepVoiceConfig.userInfo.id, selectedForm.file_id_url, selectedForm.title, 1, "");
                    present.loadData(request, AddCollectionEntityInfo.class, false, 1);
                } else {
                    BookingPostRequest request = new BookingPostRequest(selectedForm.id, DeepVoiceConfig.userInfo.id);
                    present.loadData(request, BookingEntityInfo.class, false, 1);
                }
            } else {
                LoginUtil.login(mContext);
            }
        }
    }


    /**
     * Filled in once per inflated row and stored as the row's tag for reuse.
     */
    class ViewHolder {
        View topTitle;
        CirclImageView headImg;
        TextView tvOfficeAccountName;
        TextView tvUpdateTime;
        TextView tvTitle;
        TextView tvDes;
        TextView bottomUpateTime;
        View layoutAddToTingDan;
        ImageView imgCover;
        View addtingdanTips;
        View imgDivider;
        View topView;
        View bottomPadding;
    }
}
