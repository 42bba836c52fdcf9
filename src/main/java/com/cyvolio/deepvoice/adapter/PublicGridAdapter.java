/*
 * Shows subscribable accounts in a grid, each with a cover, name, follower count and a follow
 * toggle icon. Tapping the icon sends the user to login when not logged in. Otherwise it disables
 * the icon and sends either a follow or an unfollow request through LoadPresent, depending on the
 * item's followed flag. On a reply with code 0, the callback updates the item's fields and the
 * icon, and posts an EventBus event. Taps on the cover go to the listener passed to the
 * constructor, which reads the row position from the image's tag.
 */
package com.cyvolio.deepvoice.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvolio.deepvoice.R;
import com.cyvolio.deepvoice.bean.CommonCodeEntityInfo;
import com.cyvolio.deepvoice.bean.SubscribeDataInfo;
import com.cyvolio.deepvoice.config.DeepVoiceConfig;
import com.cyvolio.deepvoice.event.SubscribeWxOfficeAccountEvent;
import com.cyvolio.deepvoice.event.UnSubscribeWxOfficeAccountEvent;
import com.cyvolio.deepvoice.listener.CustomClickListener;
import com.cyvolio.deepvoice.net.api.OfficeAccountFollowPutRequest;
import com.cyvolio.deepvoice.net.api.OfficeAccountUnFollowPutRequest;
import com.cyvolio.deepvoice.net.load.ILoadResponse;
import com.cyvolio.deepvoice.net.load.LoadPresent;
import com.cyvolio.deepvoice.utils.LoginUtil;
import com.cyvolio.deepvoice.utils.XlImageLoader;
import com.cyvolio.deepvoice.utils.stat.StatHelper;
import com.cyvolio.deepvoice.views.CirclImageView;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

public class PublicGridAdapter extends SimpleAdapter<SubscribeDataInfo> {
    private LayoutInflater mInflater;
    private CustomClickListener customClickListener;

    public PublicGridAdapter(Context context, List<SubscribeDataInfo> list, CustomClickListener listener) {
        super(context, list);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        customClickListener = listener;
    }

    class ViewHolder {
        CirclImageView columnImg;
        TextView columnDes;
        TextView columnSub;
        ImageView columnConcern;
    }

    @Override
    public View getView(final SubscribeDataInfo item, int position, View convertView, ViewGroup parent) {
        // Final so that the click listener and the network callbacks can capture the holder and
        // update this row's views when the reply arrives.
        final ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();

            convertView = mInflater.inflate(R.layout.select_column_collection_layout, parent, false);
            vh.columnImg = (CirclImageView) convertView.findViewById(R.id.column_img);
            vh.columnDes = (TextView) convertView.findViewById(R.id.column_des);
            vh.columnSub = (TextView) convertView.findViewById(R.id.column_sub);
            vh.columnConcern = (ImageView) convertView.findViewById(R.id.column_concern);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        XlImageLoader.showImageWithUrl(item.cover_img_id, vh.columnImg);
        vh.columnDes.setText(item.name);
        vh.columnSub.setText(item.followers + "人添加");
        Resources res = mContext.getResources();
        Drawable subDrawable = res.getDrawable(R.drawable.account_select);
        // A followed value of 1 shows the followed icon; any other value shows the add icon.
        vh.columnConcern.setImageResource(item.followed == 1 ? R.drawable.account_select : R.drawable.account_add);
        // The position is stored under the view's own id as the tag key, which keeps it apart from
        // the holder tag on the row view.
        vh.columnConcern.setTag(R.id.column_concern, position);
        vh.columnConcern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!DeepVoiceConfig.isLogin) {
                    LoginUtil.login(mContext);
                    return;
                }

                // Disabled until the callback or the error callback re-enables it, so repeated
                // taps cannot send a second request while one is pending.
                v.setEnabled(false);
                if (item.followed == 0) {
                    follow(item, vh);
                } else {
                    unfollow(item, vh);
                }
            }
        });
        // The shared customClickListener tells rows apart only through this position tag, so it
        // must be set again on every bind of a recycled view.
        vh.columnImg.setTag(R.id.column_img, position);
        vh.columnImg.setOnClickListener(customClickListener);
        return convertView;
    }

    /**
     * Sends a follow request; the login check also keeps DeepVoiceConfig.userInfo from being read
     * when nobody is logged in.
     */
    private void follow(final SubscribeDataInfo dataInfo, final ViewHolder holder) {
        if (!DeepVoiceConfig.isLogin){
            return;
        }
        LoadPresent present = new LoadPresent(new ILoadResponse() {
            @Override
            public void setResponse(Object resp) {
                // Only a CommonCodeEntityInfo with code 0 counts as success; any other reply
                // leaves the item and icon unchanged but still re-enables the icon.
                if (resp instanceof CommonCodeEntityInfo
                        && ((CommonCodeEntityInfo) resp).code == 0) {
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("wxOfficeAccountName", dataInfo.name);
                    StatHelper.onEvent(mContext, "click_subscription_onsearch", hashMap);
                    holder.columnConcern.setImageResource(R.drawable.account_select);
                    dataInfo.followed = 1;
                    // The local count moves with the change, for example 41 followers become 42
                    // without reloading the list.
                    dataInfo.followers++;
                    holder.columnSub.setText(dataInfo.followers + "人关注");
                    // 订阅成功
                    EventBus.getDefault().post(new SubscribeWxOfficeAccountEvent());
                }
                holder.columnConcern.setEnabled(true);
            }

            @Override
            public void setErrorResp() {
                holder.columnConcern.setEnabled(true);

            }
        });

        OfficeAccountFollowPutRequest officeAccountFollowPutRequest = new OfficeAccountFollowPutRequest(DeepVoiceConfig.userInfo.id, dataInfo.id);
        // The reply is delivered to the callback above as a CommonCodeEntityInfo.
        present.loadData(officeAccountFollowPutRequest, CommonCodeEntityInfo.class, false, 1);
    }

    /**
     * Mirrors follow: on success it sets followed to 0, lowers the count by one, shows the add
     * icon and posts the unsubscribe event.
     */
    private void unfollow(final SubscribeDataInfo dataInfo, final ViewHolder holder) {
        if (!DeepVoiceConfig.isLogin){
            return;
        }
        LoadPresent present = new LoadPresent(new ILoadResponse() {
            @Override
            public void setResponse(Object resp) {
                if (resp instanceof CommonCodeEntityInfo
                        && ((CommonCodeEntityInfo) resp).code == 0) {
                    holder.columnConcern.setImageResource(R.drawable.account_add);
                    dataInfo.followed = 0;
                    dataInfo.followers--;
                    holder.columnSub.setText(dataInfo.followers + "人关注");
                    // 取消订阅
                    EventBus.getDefault().post(new UnSubscribeWxOfficeAccountEvent());
                }
                holder.columnConcern.setEnabled(true);
            }

            @Override
            public void setErrorResp() {
                holder.columnConcern.setEnabled(true);

            }
        });

        OfficeAccountUnFollowPutRequest officeAccountUnFollowPutRequest = new OfficeAccountUnFollowPutRequest(DeepVoiceConfig.userInfo.id, dataInfo.id);
        present.loadData(officeAccountUnFollowPutRequest, CommonCodeEntityInfo.class, false, 1);
    }
}
