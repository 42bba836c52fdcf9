/*
 * Shows the logged-in user's playback history as a list. Entries come from PlayerHistoryManager,
 * keyed by DeepVoiceConfig.userInfo.id, and are copied into mDatas, which backs
 * PlayerHistoryAdapter. Tapping a row hands the whole history to PlayerImpl as a playlist starting
 * at that row, and the title-bar button clears the history. An empty result switches to a tip view
 * and disables the clear button. MobclickAgent is told when the page starts and ends, in onResume
 * and onPause.
 */
package com.cyvolio.deepvoice.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.cyvolio.deepvoice.R;
import com.cyvolio.deepvoice.adapter.SimpleAdapter;
import com.cyvolio.deepvoice.bean.PlayerHistoryModel;
import com.cyvolio.deepvoice.bean.SelectedForm;
import com.cyvolio.deepvoice.config.AiActivity;
import com.cyvolio.deepvoice.config.DeepVoiceConfig;
import com.cyvolio.deepvoice.mediaPlayer.PlayerImpl;
import com.cyvolio.deepvoice.ui.play.PlayerHistoryManager;
import com.cyvolio.deepvoice.utils.ToastUtils;
import com.cyvolio.deepvoice.utils.XlImageLoader;
import com.cyvolio.deepvoice.utils.stat.StatHelper;
import com.cyvolio.deepvoice.views.CirclImageView;

import java.util.ArrayList;
import java.util.List;

public class PlayerHistoryActivity extends AiActivity implements View.OnClickListener {

    private PlayerHistoryAdapter mAdapter;
    /**
     * Backing list shared with the adapter; it is only changed in place with clear and addAll, so
     * the adapter keeps seeing the same list object.
     */
    private List<PlayerHistoryModel> mDatas = new ArrayList<>();
    /**
     * Scratch list rebuilt on each row tap in the same order as mDatas, so the tapped position
     * points at the same entry in both.
     */
    private List<SelectedForm>  selectedForms = new ArrayList<>();

    private TextView mTitleCenter;
    private RelativeLayout mLayoutBack;
    private TextView mTvNoHistoryTip;
    private ListView mLsHistory;
    private RelativeLayout mLayoutRightTv;
    private TextView mTvRight;

    /**
     * Opens the screen only when a profile is loaded and the login flag is set; otherwise it shows
     * a toast and starts nothing.
     */
    public static void startActivity(Context from) {
        if (DeepVoiceConfig.userInfo != null && DeepVoiceConfig.isLogin) {
            from.startActivity(new Intent(from, PlayerHistoryActivity.class));
        } else {
            ToastUtils.showToastOnce("请登录之后查看播放历史");
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playerhistory);
        initView();
    }



    private void initView() {
        mLayoutRightTv = (RelativeLayout) findViewById(R.id.layout_right_tv);
        mTvRight = (TextView) findViewById(R.id.tv_titlebar_right);
        // The title bar's right button serves as the clear action; the empty-view helpers enable
        // and disable it.
        mTvRight.setText("清空");
        mLayoutRightTv.setOnClickListener(this);
        mLayoutRightTv.setVisibility(View.VISIBLE);

        mTvNoHistoryTip = (TextView) findViewById(R.id.tv_nohistory_tips);
        mLayoutBack = (RelativeLayout) findViewById(R.id.layout_back);
        mLayoutBack.setOnClickListener(this);
        mTitleCenter = (TextView) findViewById(R.id.tv_titlebar_title_center);
        mTitleCenter.setText("播放历史");
        mTitleCenter.setVisibility(View.VISIBLE);

        mLsHistory = (ListView) findViewById(R.id.ls_playerhistory);
        mAdapter = new PlayerHistoryAdapter(this, mDatas);
        mLsHistory.setAdapter(mAdapter);
        mLsHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedForms.clear();
                for (int i = 0;i<mDatas.size();i++)
                {
                    selectedForms.add(mDatas.get(i).info.getSelectedForm());
                }
                StatHelper.onEvent(PlayerHistoryActivity.this, "id_click_playhistory_item");
                // History order becomes the playlist order, and playback starts at the tapped row.
                PlayerImpl.getInstance().playListWithPosGotoPlayer(PlayerHistoryActivity.this,selectedForms, position);
            }
        });
        updateHistoryData();
    }

    /**
     * Loads history for the current user and does nothing when userInfo is null. A non-empty
     * result replaces mDatas and refreshes the list; a null or empty result shows the empty view.
     */
    public void updateHistoryData() {
        if (DeepVoiceConfig.userInfo != null) {
            List<PlayerHistoryModel> history = PlayerHistoryManager.getInstance().getPlayerHistory(DeepVoiceConfig.userInfo.id);
            if (history != null && history.size() > 0) {
                hideEmptyView();
                mDatas.clear();
                mDatas.addAll(history);
                mAdapter.notifyDataSetChanged();
            } else {
                showEmptyView();
            }
        }
    }

    /**
     * Clears the stored history and the on-screen list together, then shows the empty view; when
     * userInfo is null nothing happens.
     */
    private void clearHistory() {
        if (DeepVoiceConfig.userInfo != null) {
            PlayerHistoryManager.getInstance().clearHisotry(DeepVoiceConfig.userInfo.id);
            mDatas.clear();
            mAdapter.notifyDataSetChanged();
            showEmptyView();
        }
    }

    /**
     * Hides the list and disables the clear button, so clear cannot be tapped when there is
     * nothing to clear.
     */
    private void showEmptyView() {
        mTvNoHistoryTip.setVisibility(View.VISIBLE);
        mLsHistory.setVisibility(View.GONE);
        mTvRight.setEnabled(false);
        mLayoutRightTv.setEnabled(false);
    }

    private void hideEmptyView() {
        mTvNoHistoryTip.setVisibility(View.GONE);
        mLsHistory.setVisibility(View.VISIBLE);
        mTvRight.setEnabled(true);
        mLayoutRightTv.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                finish();
                break;
            case R.id.layout_right_tv:
                StatHelper.onEvent(this, "id_clear_history");
                clearHistory();
                break;
        }
    }

    /**
     * Holds a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
     */
    class ViewHolder {
        TextView tvTitle, tvTime, tvAuthor, tvPercent;
        CirclImageView imgHeader;
    }

    public class PlayerHistoryAdapter extends SimpleAdapter<PlayerHistoryModel> {
        public PlayerHistoryAdapter(Context context, List<PlayerHistoryModel> datas) {
            super(context, datas);
        }

        @Override
        public View getView(PlayerHistoryModel item, int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {

                convertView = LayoutInflater.from(mContext).inflate(R.layout.
                        layout_playerhistory_item, parent, false);
                holder = new ViewHolder();
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_history_title);
                holder.imgHeader = (CirclImageView) convertView.findViewById(R.id.img_playerhistory_header);
                holder.tvAuthor = (TextView) convertView.findViewById(R.id.tv_playerhistory_author);
                holder.tvTime = (TextView) convertView.findViewById(R.id.tv_playerhistory_time);
                holder.tvPercent = (TextView) convertView.findViewById(R.id.tv_playerhistory_percent);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            XlImageLoader.showImageWithUrl(item.info.getSelectedForm().cover_img_id_url,holder.imgHeader);
            holder.tvTitle.setText(item.info.getSelectedForm().title);
            holder.tvTime.setText(item.info.getSelectedForm().update_time);
            holder.tvAuthor.setText(item.info.getSelectedForm().author);
            return convertView;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, so each visible period is reported under the same page
        // name.
        MobclickAgent.onPageStart("PlayerHistoryActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("PlayerHistoryActivity");
    }
}
