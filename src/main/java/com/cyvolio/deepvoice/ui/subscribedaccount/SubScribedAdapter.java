/*
 * Binds followed accounts into list rows, each with cover, name, description and a follow toggle
 * that reflects the row's followed flag. A tap on the toggle sends a follow or unfollow request
 * for that row's id. On a code 0 answer the callback flips the row's followed value and icon, then
 * posts the matching EventBus event, the same events the account detail page handles. Row views
 * are recycled through a ViewHolder kept in the view's tag.
 */
package com.cyvolio.deepvoice.ui.subscribedaccount;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvolio.deepvoice.R;
import com.cyvolio.deepvoice.adapter.SimpleAdapter;
import com.cyvolio.deepvoice.bean.CommonCodeEntityInfo;
import com.cyvolio.deepvoice.bean.SubscribeDataInfo;
import com.cyvolio.deepvoice.config.DeepVoiceConfig;
import com.cyvolio.deepvoice.event.SubscribeWxOfficeAccountEvent;
import com.cyvolio.deepvoice.event.UnSubscribeWxOfficeAccountEvent;
import com.cyvolio.deepvoice.net.api.OfficeAccountFollowPutRequest;
import com.cyvolio.deepvoice.net.api.OfficeAccountUnFollowPutRequest;
import com.cyvolio.deepvoice.net.load.ILoadResponse;
import com.cyvolio.deepvoice.net.load.LoadPresent;
import com.cyvolio.deepvoice.utils.LoginUtil;
import com.cyvolio.deepvoice.utils.XlImageLoader;
import com.cyvolio.deepvoice.views.CirclImageView;

import de.greenrobot.event.EventBus;

import java.util.List;

public class SubScribedAdapter extends SimpleAdapter {

    /**
     * Takes the SubscribeDataInfo rows; getView casts each item back to that type.
     */
    public SubScribedAdapter(Context context, List<SubscribeDataInfo> datas) {
        super(context, datas);
    }

    @Override
    public View getView(Object item, final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A fresh row inflates the layout and stores its holder in the tag, while a recycled row
        // reuses both, so every field below is set again on each bind.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_subscribe_item, parent, false);
            holder.headImg = (CirclImageView) convertView.findViewById(R.id.img_header);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tvDes = (TextView) convertView.findViewById(R.id.tv_des);
            holder.imgSubscribe = (ImageView) convertView.findViewById(R.id.img_subscribe);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final SubscribeDataInfo dataItem = (SubscribeDataInfo) getItem(position);
        if (dataItem != null) {
            XlImageLoader.showImageWithUrl(dataItem.cover_img_id, holder.headImg);
            holder.tvName.setText(dataItem.name);
            holder.tvDes.setText(dataItem.description);
            // Any followed value other than 1 shows the add icon.
            if (dataItem.followed == 1) {
                holder.imgSubscribe.setImageResource(R.drawable.ic_officeaccount_added);
            } else {
                holder.imgSubscribe.setImageResource(R.drawable.ic_officeaccount_add);
            }
            // A new listener is set on every bind, so it captures this position's dataItem and
            // holder rather than those of the row the view showed before.
            holder.imgSubscribe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // followed is read at tap time, so the tap acts on the flag as left by earlier
                    // callbacks; a value other than 0 or 1 sends nothing.
                    if (dataItem.followed == 1) {
                        // Disabled until the response or error re-enables it (or the login
                        // screen opens instead), so repeated taps send no duplicate requests.
                        holder.imgSubscribe.setEnabled(false);
                        unfollow(holder,dataItem,dataItem.id);
                    } else if (dataItem.followed == 0) {
                        holder.imgSubscribe.setEnabled(false);
                        follow(holder,dataItem,dataItem.id);
                    }
                }
            });

        }

        return convertView;
    }

    /**
     * Follows only when logged in with user info; otherwise it opens the login screen and
     * re-enables the toggle at once, since no callback will run.
     */
    private void follow(final ViewHolder holder, final SubscribeDataInfo itemData, long officeAccountId) {
        if (!DeepVoiceConfig.isLogin) {
            LoginUtil.login(mContext);
            holder.imgSubscribe.setEnabled(true);
        } else {
            LoadPresent localPresenter = new LoadPresent(new ILoadResponse() {
                @Override
                public void setResponse(Object data) {
                    if (data instanceof CommonCodeEntityInfo) {
                        if (((CommonCodeEntityInfo) data).code == 0) {// 成功返回
                            // Updating the item itself keeps the new state when the row is bound
                            // again after scrolling.
                            itemData.followed = 1;
                            holder.imgSubscribe.setImageResource(R.drawable.ic_officeaccount_added);
                            EventBus.getDefault().post(new SubscribeWxOfficeAccountEvent());
                        }
                    }
                    holder.imgSubscribe.setEnabled(true);
                }

                @Override
                public void setErrorResp() {
                    holder.imgSubscribe.setEnabled(true);
                }
            });

            if (DeepVoiceConfig.isLogin && DeepVoiceConfig.userInfo != null) {
                localPresenter.loadData(new OfficeAccountFollowPutRequest(DeepVoiceConfig.userInfo.id, officeAccountId), CommonCodeEntityInfo.class, false, 1);

            } else {
                LoginUtil.login(mContext);
                holder.imgSubscribe.setEnabled(true);
            }
        }
    }

    /**
     * Same flow as follow, but success sets followed to 0 and shows the add icon.
     */
    private void unfollow(final ViewHolder holder, final SubscribeDataInfo itemData, long officeAccountId) {
        // As in follow, isLogin alone does not guarantee userInfo is present.
        if (!DeepVoiceConfig.isLogin || DeepVoiceConfig.userInfo == null) {
            LoginUtil.login(mContext);
            holder.imgSubscribe.setEnabled(true);
        } else {
            LoadPresent localPresenter = new LoadPresent(new ILoadResponse() {
                @Override
                public void setResponse(Object data) {
                    if (data instanceof CommonCodeEntityInfo) {
                        if (((CommonCodeEntityInfo) data).code == 0) {// 成功返回
                            holder.imgSubscribe.setImageResource(R.drawable.ic_officeaccount_add);
                            itemData.followed = 0;
                            EventBus.getDefault().post(new UnSubscribeWxOfficeAccountEvent());
                        }
                    }
                    holder.imgSubscribe.setEnabled(true);
                }

                @Override
                public void setErrorResp() {
                    holder.imgSubscribe.setEnabled(true);
                }
            });
            localPresenter.loadData(new OfficeAccountUnFollowPutRequest(DeepVoiceConfig.userInfo.id, officeAccountId), CommonCodeEntityInfo.class, false, 1);
        }
    }

    /**
     * Views of one row, found once per inflation and reused while the row view is recycled.
     */
    class ViewHolder {
        CirclImageView headImg;
        TextView tvName;
        TextView tvDes;
        ImageView imgSubscribe;
    }
}
