/*
 * Recharge screen for the logged-in user. initView sends two requests, one for the current balance
 * and one for the goods list. The list response fills mDatas, the list the grid adapter is bound
 * to. Tapping a cell marks one model as selected and stores it in mSelectedItem. The recharge
 * button posts an order for that model, and the order response's fields are copied into a
 * WxPayParam and passed to WXBiz. Each request is sent only while DeepVoiceConfig has a userInfo
 * and isLogin is set; otherwise gotoLogin runs in its place.
 */
package com.cyvolio.deepvoice.ui.recharge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvolio.deepvoice.R;
import com.cyvolio.deepvoice.adapter.SimpleAdapter;
import com.cyvolio.deepvoice.bean.OrderPostDataInfo;
import com.cyvolio.deepvoice.bean.OrderPostEntityInfo;
import com.cyvolio.deepvoice.bean.OrderPostRequestParam;
import com.cyvolio.deepvoice.bean.RechargeGoodsListDataInfo;
import com.cyvolio.deepvoice.bean.RechargeGoodsListEntityInfo;
import com.cyvolio.deepvoice.bean.RechargeGoodsModel;
import com.cyvolio.deepvoice.bean.UserEntityInfo;
import com.cyvolio.deepvoice.bean.UserInfo;
import com.cyvolio.deepvoice.config.AiActivity;
import com.cyvolio.deepvoice.config.DeepVoiceConfig;
import com.cyvolio.deepvoice.net.api.OrderPostRequest;
import com.cyvolio.deepvoice.net.api.RechargeGoodsListGetRequest;
import com.cyvolio.deepvoice.net.api.UserInfoGetRequest;
import com.cyvolio.deepvoice.net.load.ILoadResponse;
import com.cyvolio.deepvoice.net.load.LoadPresent;
import com.cyvolio.deepvoice.utils.LoginUtil;
import com.cyvolio.deepvoice.utils.ToastUtils;
import com.cyvolio.deepvoice.wxapi.WXBiz;
import com.cyvolio.deepvoice.wxapi.param.WxPayParam;

import java.util.ArrayList;
import java.util.List;

public class RechargeActivity extends AiActivity implements View.OnClickListener {

    /**
     * Opens the screen only for a logged-in user; otherwise LoginUtil.login starts the login flow
     * instead.
     */
    public static void startActivity(Context from) {
        if (DeepVoiceConfig.userInfo != null && DeepVoiceConfig.isLogin) {
            from.startActivity(new Intent(from, RechargeActivity.class));
        } else {
            LoginUtil.login(from);
        }
    }

    private GridView mGridRechargeGoods;
    private TextView tvRemainBalance;
    private RechargeAdapter mAdapter;
    /**
     * The same list instance is given to the adapter and is never replaced, so adding to it and
     * calling notifyDataSetChanged is how the grid gets its cells.
     */
    private List<RechargeGoodsModel> mDatas = new ArrayList<>();
    private Button mBtnRecharge;
    /**
     * Stays null until a cell is tapped; handleRechargeClick refuses with a toast while it is
     * null.
     */
    private RechargeGoodsModel mSelectedItem;


    private TextView mTvTitleCenter;
    private RelativeLayout mLayoutBack;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        initView();
    }

    private void initView() {

        mTvTitleCenter = (TextView) findViewById(R.id.tv_titlebar_title_center);
        mTvTitleCenter.setVisibility(View.VISIBLE);
        mTvTitleCenter.setText("我的书叶余额");
        mLayoutBack = (RelativeLayout) findViewById(R.id.layout_back);
        mLayoutBack.setOnClickListener(this);

        tvRemainBalance = (TextView) findViewById(R.id.tv_balance);
        mGridRechargeGoods = (GridView) findViewById(R.id.gridview_recharge);
        // Bound before any data arrives, so the grid starts empty and fills when the list response
        // is handled.
        mAdapter = new RechargeAdapter(this, mDatas);
        mGridRechargeGoods.setAdapter(mAdapter);
        mGridRechargeGoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                handleItemClick(parent, view, position, id);
            }
        });

        mBtnRecharge = (Button) findViewById(R.id.btn_recharge);
        mBtnRecharge.setOnClickListener(this);
        // Both requests start here, and their responses may come back in either order, since each
        // touches different views.
        getRemainBalance();
        getRechargeGoodsList();
    }

    private void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clears every flag before setting the tapped one, so at most one model is selected. For
        // example, tapping position 2 after position 0 clears 0, sets 2 and redraws the grid.
        for (int i = 0; i < mDatas.size(); i++) {
            mDatas.get(i).isSelected = false;
        }
        mDatas.get(position).isSelected = true;
        mAdapter.notifyDataSetChanged();
        // Keeps a reference to the same model object held in mDatas, and handleRechargeClick reads
        // it.
        mSelectedItem = mDatas.get(position);
    }

    @Override
    public void onClick(View v) {
        // Only the recharge button and the back area are handled; other ids fall through with no
        // effect.
        switch (v.getId()) {
            case R.id.btn_recharge:
                handleRechargeClick();
                break;
            case R.id.layout_back:
                finish();
                break;
        }
    }


    private void getRemainBalance() {
        LoadPresent present = new LoadPresent(new ILoadResponse() {
            @Override
            public void setResponse(Object data) {
                // The balance text changes only when the response is a UserEntityInfo whose data
                // is a UserInfo; any other object leaves it as it was.
                if (data instanceof UserEntityInfo) {
                    UserEntityInfo userEntityInfo = (UserEntityInfo) data;
                    if (userEntityInfo.data instanceof UserInfo) {
                        double reaminBalance = userEntityInfo.data.balance;
                        // Two decimals in the default locale, so a balance of 12.5 shows as
                        // "12.50".
                        String text = String.format("%.2f", reaminBalance);
                        tvRemainBalance.setText(text);
                    }
                }
            }

            @Override
            public void setErrorResp() {
                // A failed request replaces the balance with a "balance unknown" label.
                tvRemainBalance.setText("余额未知");
            }
        });

        if (DeepVoiceConfig.userInfo != null && DeepVoiceConfig.isLogin) {
            UserInfoGetRequest request = new UserInfoGetRequest(DeepVoiceConfig.userInfo.id);
            present.loadData(request, UserEntityInfo.class, false, 1);
        } else {
            gotoLogin();
        }
    }

    private void handleRechargeClick() {
        if (mSelectedItem == null) {
            ToastUtils.showToastOnce("请选择金额");
        } else {
            LoadPresent present = new LoadPresent(new ILoadResponse() {
                @Override
                public void setResponse(Object data) {
                    // Only an OrderPostEntityInfo starts payment; any other response object is
                    // ignored without a toast.
                    if (data instanceof OrderPostEntityInfo) {
                        WxPayParam param = generateWxPayParam((OrderPostEntityInfo) data);
                        WXBiz.getInstance().pay(param);
                    }
                }

                @Override
                public void setErrorResp() {
                    ToastUtils.showToastOnce("充值失败");
                }
            });
            if (DeepVoiceConfig.userInfo != null && DeepVoiceConfig.isLogin) {
                OrderPostRequest request = new OrderPostRequest(genearteOrderPostRequestParam(mSelectedItem));
                present.loadData(request, OrderPostEntityInfo.class, false, 1);
            } else {
                gotoLogin();
            }


        }
    }

    /**
     * Builds the order body for one unit of the chosen model, with amount taken from its money. It
     * reads DeepVoiceConfig.userInfo.id directly, so it relies on the login check in
     * handleRechargeClick having passed.
     */
    private OrderPostRequestParam genearteOrderPostRequestParam(RechargeGoodsModel Info) {
        OrderPostRequestParam param = new OrderPostRequestParam();
        param.userId = DeepVoiceConfig.userInfo.id;
        param.type = 2;
        param.goodsId = Info.id;
        param.amount = Info.money;
        param.count = 1;
        param.channel = "wxpay_app";
        param.deviceInfo = "todoinfo";
        return param;
    }

    /**
     * Copies the order response's payment fields one to one into WxPayParam; Info.data must be
     * present, because it is read without a check.
     */
    private WxPayParam generateWxPayParam(OrderPostEntityInfo Info) {
        OrderPostDataInfo dataInfo = Info.data;
        WxPayParam param = new WxPayParam();
        param.app_id = dataInfo.appid;
        param.partnerId = dataInfo.partnerid;
        param.prepayId = dataInfo.prepayid;
        param.packageValue = dataInfo.packagename;
        param.nonceStr = dataInfo.noncestr;
        param.timestamp = dataInfo.timestamp;
        param.sign = dataInfo.sign;
        return param;
    }

    private void gotoLogin() {
    }

    /**
     * Loads the goods list once, from initView. Each entry becomes an unselected
     * RechargeGoodsModel appended to mDatas.
     */
    private void getRechargeGoodsList() {
        LoadPresent present = new LoadPresent(new ILoadResponse() {
            @Override
            public void setResponse(Object data) {
                if (data instanceof RechargeGoodsListEntityInfo) {
                    RechargeGoodsListEntityInfo entityInfo = (RechargeGoodsListEntityInfo) data;
                    RechargeGoodsListDataInfo[] dataInfo = entityInfo.data;
                    // entityInfo.data is iterated directly and must be non-null. price becomes
                    // money, unit becomes bookyeaf and goods_id becomes goodsId. The list is
                    // appended to without being cleared, so a second call would add the same goods
                    // again.
                    for (RechargeGoodsListDataInfo Info : dataInfo) {
                        RechargeGoodsModel model = new RechargeGoodsModel();
                        model.id = Info.id;
                        model.isSelected = false;
                        model.money = Info.price;
                        model.bookyeaf = Info.unit;
                        model.goodsId = Info.goods_id;
                        mDatas.add(model);
                    }
                }
                // The grid is redrawn after any successful response, even one that was not a
                // RechargeGoodsListEntityInfo.
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void setErrorResp() {
                ToastUtils.showToastOnce("获取列表失败");
            }

        });

        if (DeepVoiceConfig.userInfo != null && DeepVoiceConfig.isLogin) {
            RechargeGoodsListGetRequest request = new RechargeGoodsListGetRequest();
            present.loadData(request, RechargeGoodsListEntityInfo.class, false, 1);
        } else {
            gotoLogin();
        }
    }

    public class RechargeAdapter extends SimpleAdapter<RechargeGoodsModel> {


        public RechargeAdapter(Context context, List<RechargeGoodsModel> datas) {
            super(context, datas);
        }

        @Override
        public View getView(RechargeGoodsModel item, int position, View convertView, ViewGroup parent) {
            // Each row is inflated once and its views are looked up once; after that the
            // ViewHolder stored as the view's tag is reused for recycled rows.
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_recharge_goods_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.tvBookYeaf = (TextView) convertView.findViewById(R.id.tv_bookyeaf);
                viewHolder.tvMoney = (TextView) convertView.findViewById(R.id.tv_money);
                viewHolder.imgBg = (ImageView) convertView.findViewById(R.id.img_bg);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Mirrors item.isSelected into the background view's selected state on every bind.
            viewHolder.imgBg.setSelected(item.isSelected);
            // Both text colours are set in both branches because a recycled row still has the
            // colours of the item it showed before.
            if (item.isSelected) {
                viewHolder.tvBookYeaf.setTextColor(mContext.getResources().getColor(R.color.common_orange_color));
                viewHolder.tvMoney.setTextColor(mContext.getResources().getColor(R.color.common_orange_color));
            } else {
                viewHolder.tvBookYeaf.setTextColor(mContext.getResources().getColor(R.color.gray));
                viewHolder.tvMoney.setTextColor(mContext.getResources().getColor(R.color.gray));
            }
            // Labels are built by plain string concatenation, so each number appears in its own
            // toString form, followed by the unit text or after the currency sign.
            viewHolder.tvBookYeaf.setText(item.bookyeaf + "书叶");
            viewHolder.tvMoney.setText("¥" + item.money);
            return convertView;
        }

        class ViewHolder {
            TextView tvBookYeaf, tvMoney;
            ImageView imgBg;
        }
    }
}
