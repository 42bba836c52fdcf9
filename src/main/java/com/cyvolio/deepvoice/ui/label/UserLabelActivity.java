/*
 * Shows the logged-in user's labels and the labels they have not added in two grids, and moves a
 * label between the grids when it is tapped. On creation it requests both lists from the server;
 * each response rebuilds its list of LabelUIItem, creates a fresh LabelAdapter and resizes the
 * grid. A tap moves the same item object from one list to the other, flips its isUserLabel flag
 * and sends an add or delete request. It also shows or hides each section as its list fills or
 * empties. The lists change locally at once, and the request results do not update them.
 */
package com.cyvolio.deepvoice.ui.label;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.cyvolio.deepvoice.R;
import com.cyvolio.deepvoice.bean.CommonCodeEntityInfo;
import com.cyvolio.deepvoice.bean.LabelEntityInfo;
import com.cyvolio.deepvoice.bean.LabelInfo;
import com.cyvolio.deepvoice.config.AiActivity;
import com.cyvolio.deepvoice.config.DeepVoiceConfig;
import com.cyvolio.deepvoice.net.api.AddUserLabelPostRequest;
import com.cyvolio.deepvoice.net.api.DeleteUserLabelRequest;
import com.cyvolio.deepvoice.net.api.UserAddedLabelRequest;
import com.cyvolio.deepvoice.net.api.UserUnAddLabelRequest;
import com.cyvolio.deepvoice.net.load.ILoadResponse;
import com.cyvolio.deepvoice.net.load.LoadPresent;
import com.cyvolio.deepvoice.utils.ScreenUtils;
import com.cyvolio.deepvoice.utils.ToastUtils;
import com.cyvolio.deepvoice.utils.stat.StatHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserLabelActivity extends AiActivity {

    private TextView mTvTitle;
    private RelativeLayout mLayoutBack;
    private LinearLayout mLayoutUserLabel;
    private LinearLayout mLayoutUnselectedLabel;
    private GridView mGridViewUserLabel;
    private GridView mGridViewUnSelectedLabel;

    /**
     * Labels the user has added, each with isUserLabel set to true. Items are moved between this
     * list and mUnSelectedLabelDatas, not copied.
     */
    private List<LabelUIItem> mUserLabelDatas = new ArrayList<>();
    private LabelAdapter mUserLabelAdapter;
    private List<LabelUIItem> mUnSelectedLabelDatas = new ArrayList<>();
    private LabelAdapter mUnSelectedLabelAdapter;

    /**
     * Holds only the most recently created loader. Each request method replaces it, so each of the
     * two loads started in initView builds its own loader before the next one overwrites the
     * field.
     */
    private LoadPresent present;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userlabel);
        initView();
    }

    private void initView() {
        mTvTitle = (TextView) findViewById(R.id.tv_titlebar_title_center);
        mTvTitle.setVisibility(View.VISIBLE);
        mTvTitle.setText("我的兴趣标签");
        mLayoutBack = (RelativeLayout) findViewById(R.id.layout_back);
        mLayoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mLayoutUserLabel = (LinearLayout) findViewById(R.id.layout_userlabel);
        mLayoutUnselectedLabel = (LinearLayout) findViewById(R.id.layout_unselected_label);
        mGridViewUserLabel = (GridView) findViewById(R.id.gridview_mylabel);
        mGridViewUnSelectedLabel = (GridView) findViewById(R.id.grid_unselectedlabel);
        // Both loads start only after the grids are looked up, because their responses set
        // adapters on those grids.
        getUserLabel();
        getUnSelectedLabel();
    }

    /**
     * Builds a new adapter over the current list on every change instead of notifying the old one.
     * It then recalculates the grid height, which depends on the item count.
     */
    private void updateUserLabelView() {
        mUserLabelAdapter = new LabelAdapter(this, mUserLabelDatas);
        mUserLabelAdapter.setOnRemoveLableClickListener(onRemoveLableClickListener);
        mGridViewUserLabel.setAdapter(mUserLabelAdapter);
        setGridViewHeightBasedOnChildren(mGridViewUserLabel);
    }

    /**
     * Runs when a user label's remove icon is tapped. The delete request is sent first; the item
     * then moves to the unselected list with its flag cleared, so the other grid offers it for
     * adding. Each section is then hidden or shown to match whether its list is now empty.
     */
    private LabelAdapter.OnRemoveLableClickListener onRemoveLableClickListener = new LabelAdapter.OnRemoveLableClickListener() {
        @Override
        public void onRemoveLabelClick(LabelUIItem item) {
            removeUserLabel(item.labelInfo);
            mUserLabelDatas.remove(item);
            updateUserLabelView();
            item.isUserLabel = false;
            mUnSelectedLabelDatas.add(item);
            updateUnSelectedLabelView();
            if(mUserLabelDatas.size() <= 0){
                hideUseLabelView();
            }
            if(mUnSelectedLabelDatas.size() > 0){
                showUnSelectedLabelView();
            }
        }
    };

    private void updateUnSelectedLabelView() {
        mUnSelectedLabelAdapter = new LabelAdapter(this, mUnSelectedLabelDatas);
        mUnSelectedLabelAdapter.setOnAddLableClickListener(onAddLableClickListener);
        mGridViewUnSelectedLabel.setAdapter(mUnSelectedLabelAdapter);
        setGridViewHeightBasedOnChildren(mGridViewUnSelectedLabel);
    }

    /**
     * Mirrors the remove path: it sends the add request, sets the flag so the item gets a remove
     * icon, moves the item to the user list and updates both sections' visibility.
     */
    private LabelAdapter.OnAddLableClickListener onAddLableClickListener = new LabelAdapter.OnAddLableClickListener() {
        @Override
        public void onAddLabelClick(LabelUIItem item) {
            addUserLabel(item.labelInfo);
            item.isUserLabel = true;
            mUserLabelDatas.add(item);
            updateUserLabelView();
            mUnSelectedLabelDatas.remove(item);
            updateUnSelectedLabelView();
            if(mUserLabelDatas.size() > 0){
                showUserLabelView();
            }
            if(mUnSelectedLabelDatas.size() <= 0){
                hideUnselectedLabelView();
            }
        }
    };

    /**
     * Opens the screen only when a user is logged in. Otherwise a toast asks the user to log in
     * and nothing is started.
     */
    public static void startActivity(Context context) {
        if (DeepVoiceConfig.userInfo == null || !DeepVoiceConfig.isLogin) {
            ToastUtils.showToastOnce("请登录之后查看兴趣偏好");
            return;
        }
        Intent intent = new Intent(context, UserLabelActivity.class);
        context.startActivity(intent);
    }

    /**
     * The show and hide helpers only switch between VISIBLE and GONE, so a section in any other
     * state is left as it is.
     */
    private void showUserLabelView(){
        if(mLayoutUserLabel.getVisibility() == View.GONE){
            mLayoutUserLabel.setVisibility(View.VISIBLE);
        }
    }

    private void hideUseLabelView(){
        if(mLayoutUserLabel.getVisibility() == View.VISIBLE){
            mLayoutUserLabel.setVisibility(View.GONE);
        }
    }

    private void showUnSelectedLabelView(){
        if(mLayoutUnselectedLabel.getVisibility() == View.GONE){
            mLayoutUnselectedLabel.setVisibility(View.VISIBLE);
        }
    }

    private void hideUnselectedLabelView(){
        if(mLayoutUnselectedLabel.getVisibility() == View.VISIBLE){
            mLayoutUnselectedLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Records an analytics event with the label name, then posts the add request for the current
     * user. With no logged-in user, only the event is recorded.
     */
    private void addUserLabel(LabelInfo labelInfo) {
        if (labelInfo == null || mUserLabelDatas.contains(labelInfo)) {
            return;
        }
        HashMap<String,String> addLabel = new HashMap<>();
        addLabel.put("addUserLabel",labelInfo.name);
        StatHelper.onEvent(this,"id_add_userlabel",addLabel);
        // A successful response changes nothing here, because the click handler has already moved
        // the label in the list. Errors are ignored as well.
        present = new LoadPresent<>(new ILoadResponse() {
            @Override
            public void setResponse(Object responseInfo) {
                if (responseInfo instanceof CommonCodeEntityInfo) {
                    CommonCodeEntityInfo info = (CommonCodeEntityInfo) responseInfo;
                    if (info.code == 0) {
                        //User label added 成功
                    }
                }
            }

            @Override
            public void setErrorResp() {
            }
        });
        if (DeepVoiceConfig.isLogin && DeepVoiceConfig.userInfo != null) {
            present.loadData(new AddUserLabelPostRequest(DeepVoiceConfig.userInfo.id,labelInfo.id), CommonCodeEntityInfo.class, false, 1);
        }
    }

    /**
     * Loads the user's added labels. On code 0 it replaces the list and rebuilds the grid;
     * otherwise it shows a failure toast. The section is hidden when the server returns no labels.
     */
    private void getUserLabel() {
        present = new LoadPresent<>(new ILoadResponse() {
            @Override
            public void setResponse(Object responseInfo) {
                if (responseInfo instanceof LabelEntityInfo) {
                    LabelEntityInfo info = (LabelEntityInfo) responseInfo;
                    if (info.code == 0) {
                        mUserLabelDatas.clear();
                        for (LabelInfo labelInfo : info.data) {
                            LabelUIItem item = new LabelUIItem();
                            item.labelInfo = labelInfo;
                            item.isUserLabel = true;
                            mUserLabelDatas.add(item);
                        }
                        updateUserLabelView();
                        if (mUserLabelDatas.size() <= 0) {
                            hideUseLabelView();
                        }
                    } else {
                        ToastUtils.showToastOnce("获取标签失败");
                    }
                }
            }

            @Override
            public void setErrorResp() {

            }
        });
        // No request is made without a logged-in user, which leaves the list empty and the grid
        // without an adapter.
        if (DeepVoiceConfig.isLogin && DeepVoiceConfig.userInfo != null) {
            present.loadData(new UserAddedLabelRequest(DeepVoiceConfig.userInfo.id, 1, 30), LabelEntityInfo.class, false, 1);
        }
    }

    /**
     * Follows the same flow as getUserLabel for the labels the user has not added, flagging each
     * item false so its cell offers adding.
     */
    private void getUnSelectedLabel() {
        present = new LoadPresent<>(new ILoadResponse() {
            @Override
            public void setResponse(Object responseInfo) {
                if (responseInfo instanceof LabelEntityInfo) {
                    LabelEntityInfo info = (LabelEntityInfo) responseInfo;
                    if (info.code == 0) {
                        mUnSelectedLabelDatas.clear();
                        for (LabelInfo labelInfo : info.data) {
                            LabelUIItem item = new LabelUIItem();
                            item.labelInfo = labelInfo;
                            item.isUserLabel = false;
                            mUnSelectedLabelDatas.add(item);
                        }
                        updateUnSelectedLabelView();
                        if(mUnSelectedLabelDatas.size() <= 0){
                            hideUnselectedLabelView();
                        }
                    } else {
                        ToastUtils.showToastOnce("获取标签失败");
                    }
                }
            }

            @Override
            public void setErrorResp() {

            }
        });
        if (DeepVoiceConfig.isLogin && DeepVoiceConfig.userInfo != null) {
            present.loadData(new UserUnAddLabelRequest(DeepVoiceConfig.userInfo.id, 1, 30), LabelEntityInfo.class, false, 1);
        }
    }

    /**
     * Counterpart of addUserLabel: it records a removal event with the label name and sends a
     * delete request for the current user.
     */
    private void removeUserLabel(LabelInfo labelInfo) {
        if (labelInfo == null || mUnSelectedLabelDatas.contains(labelInfo)) {
            return;
        }
        HashMap<String,String> removeLabel = new HashMap<>();
        removeLabel.put("removeUserLabel",labelInfo.name);
        StatHelper.onEvent(this,"id_remove_userlabel",removeLabel);
        present = new LoadPresent<>(new ILoadResponse() {
            @Override
            public void setResponse(Object responseInfo) {
                if (responseInfo instanceof LabelEntityInfo) {
                    CommonCodeEntityInfo info = (CommonCodeEntityInfo) responseInfo;
                    if (info.code == 0) {
                        //User label removed 成功
                    }
                }
            }

            @Override
            public void setErrorResp() {
            }
        });
        if (DeepVoiceConfig.isLogin && DeepVoiceConfig.userInfo != null) {
            present.loadData(new DeleteUserLabelRequest(DeepVoiceConfig.userInfo.id,labelInfo.id), CommonCodeEntityInfo.class, false, 1);
        }
    }

    /**
     * Sizes the grid to show every row at once, assuming four columns, 45 dp per row and 10 dp
     * between rows. The row count is the item count divided by four, rounded up. For example, six
     * items give two rows, so the height is dip2px(45) times 2 plus one dip2px(10) gap. The method
     * returns without changing anything when the grid has no adapter.
     */
    public static void setGridViewHeightBasedOnChildren(GridView gridView) {
        ListAdapter listAdapter = gridView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int colNum = 4;
        int totalHeight = 0;
        int dividerHeight = ScreenUtils.dip2px(10);
        int count;
        if (listAdapter.getCount() % colNum > 0) {
            count = listAdapter.getCount() / colNum + 1;
        } else {
            count = listAdapter.getCount() / colNum;
        }
        for (int i = 0; i < count; i++) {
            int itemHeight = ScreenUtils.dip2px(45);    // 每行固定高度
            totalHeight += itemHeight;
        }

        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.height = totalHeight + (count - 1) * dividerHeight;
        gridView.setLayoutParams(params);
    }
    /**
     * Pairs with onPause so that Umeng analytics counts the time this page spends in the
     * foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("UserLabelActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("UserLabelActivity");
    }
}
