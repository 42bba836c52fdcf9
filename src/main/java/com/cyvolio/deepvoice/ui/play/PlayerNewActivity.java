/*
 * Runs a full-screen player screen: it hosts PlayerNewFragment in fragment_container and lays
 * several overlay panels on top of it (more settings, speed, speaker, sleep timer, share, play
 * list), which one onClick switch shows and hides. Playback commands go to the
 * DeepVoiceMediaPlayerService that onCreate takes from PlayerServiceDamon, or go straight to
 * PlayerServiceDamon and PlayerImpl. Network actions (follow, unfollow, add to favorites, unlock
 * by payment) each build an ILoadResponse and hand it to a LoadPresent, and the callback then
 * updates icons, isFollowed or dialogs. The play-list panel copies PlayerUIDataListManager's items
 * into mDatas through the DataChangeListener. EventBus subscriptions, registered in onCreate and
 * removed in onDestroy, keep the play icon, the spinning cover and the highlighted row in step
 * with the player.
 */
package com.cyvolio.deepvoice.ui.play;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.cyvolio.deepvoice.R;
import com.cyvolio.deepvoice.bean.ArticleInfo;
import com.cyvolio.deepvoice.bean.BookingEntityInfo;
import com.cyvolio.deepvoice.bean.FollowDeleteEntityInfo;
import com.cyvolio.deepvoice.bean.FollowEntityInfo;
import com.cyvolio.deepvoice.bean.FollowedQueryEntityInfo;
import com.cyvolio.deepvoice.bean.NewsUIBean;
import com.cyvolio.deepvoice.bean.OrderPostEntityInfo;
import com.cyvolio.deepvoice.bean.OrderPostRequestParam;
import com.cyvolio.deepvoice.bean.SelectedForm;
import com.cyvolio.deepvoice.bean.SpeakerInfo;
import com.cyvolio.deepvoice.bean.UserEntityInfo;
import com.cyvolio.deepvoice.bean.UserInfo;
import com.cyvolio.deepvoice.config.AiActivity;
import com.cyvolio.deepvoice.config.AppConfig;
import com.cyvolio.deepvoice.config.DeepVoiceConfig;
import com.cyvolio.deepvoice.dialog.ConfirmDialog;
import com.cyvolio.deepvoice.event.AddFavoriteEvent;
import com.cyvolio.deepvoice.event.ConcernCancelEvent;
import com.cyvolio.deepvoice.event.ConcernSuccessEvent;
import com.cyvolio.deepvoice.event.DeepVoicePlayerStateEvent;
import com.cyvolio.deepvoice.event.PlayerStopEvent;
import com.cyvolio.deepvoice.event.UpdatePlayingItemUIEvent;
import com.cyvolio.deepvoice.mediaPlayer.DeepVoiceMediaPlayerService;
import com.cyvolio.deepvoice.mediaPlayer.DeepVoiceRefactorMediaPlayer;
import com.cyvolio.deepvoice.mediaPlayer.PlayListManager;
import com.cyvolio.deepvoice.mediaPlayer.PlayerImpl;
import com.cyvolio.deepvoice.mediaPlayer.PlayerServiceDamon;
import com.cyvolio.deepvoice.mediaPlayer.PlayerUIDataListManager;
import com.cyvolio.deepvoice.net.api.BookingPostRequest;
import com.cyvolio.deepvoice.net.api.FollowDeleteRequest;
import com.cyvolio.deepvoice.net.api.FollowPostRequest;
import com.cyvolio.deepvoice.net.api.FollowedQueryGetRequest;
import com.cyvolio.deepvoice.net.api.OrderPostRequest;
import com.cyvolio.deepvoice.net.api.UserInfoGetRequest;
import com.cyvolio.deepvoice.net.load.ILoadResponse;
import com.cyvolio.deepvoice.net.load.LoadPresent;
import com.cyvolio.deepvoice.ui.recharge.RechargeActivity;
import com.cyvolio.deepvoice.utils.EventBusUtil;
import com.cyvolio.deepvoice.utils.FileUtil;
import com.cyvolio.deepvoice.utils.LoginUtil;
import com.cyvolio.deepvoice.utils.SDKUtil;
import com.cyvolio.deepvoice.utils.SharedPrefsUtil;
import com.cyvolio.deepvoice.utils.ToastUtils;
import com.cyvolio.deepvoice.utils.XLLog;
import com.cyvolio.deepvoice.utils.XlImageLoader;
import com.cyvolio.deepvoice.utils.stat.StatHelper;
import com.cyvolio.deepvoice.views.CirclImageView;
import com.cyvolio.deepvoice.wxapi.WXBiz;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as the click listener for every wired view, so a new clickable view needs both a
 * setOnClickListener(this) in an init method and a case in onClick. It also receives
 * PlayerUIDataListManager change callbacks for the play list.
 */
public class PlayerNewActivity extends AiActivity implements View.OnClickListener, PlayerUIDataListManager.DataChangeListener {

    private static final String TAG = PlayerNewActivity.class.getSimpleName();

    private PlayerNewFragment mFragment;
    private RelativeLayout mLayoutTitleBar;
    private TextView mTvTitleBarTitle;
    private View mTitileBarBg;
    private ImageView mImgTitleLeft, mImgTitleRight;
    private RelativeLayout mLayoutTitleRight;
    private RelativeLayout mLayoutTitleLeft;
    private RelativeLayout mLayoutBack;
    private RelativeLayout mLayoutAddCollection;//添加到收藏夹

    private ImageView mImgSpeakerOneHeader;//小训
    private ImageView mImgSpeakerTwoHeader;// 小伶

    private RelativeLayout mLayoutMoreSetting;//更多设置父窗口
    private RelativeLayout mLayoutMoreSettingShadow;//更多设置空白外窗口

    private RelativeLayout mLayoutSelectSpeaker; //选择发音人 view， 包括外窗口 点击事件，选择窗口背景（透明而已）
    private RelativeLayout mLayoutSelectSpeakerShadow;//选择发音人 view,外窗口 点击事件，选择窗口背景（透明而已）

    private RelativeLayout mLayoutTimer;//定时器 选择
    private RelativeLayout mLayoutTimerShadow;// 定时器 选择外窗口


    private FrameLayout mLayoutPlay;
    private ImageView mImgPlay;
    private ImageView mImgSpeakerOneSelect, mImgSpeakerTwoSelect;//选中台标记

    private RelativeLayout mLayoutSpeed, mLayoutSpeedShadow;//播放速度总体布局
    private LinearLayout mLayoutSpeed1x, mLayoutSpeed125x, mLayoutSpeed15x, mLayoutSpeed2x, mLayoutSpeedCancel;
    private TextView mTvSpeed1x, mTvSpeed125x, mTvSpeed15x, mTvSpeed2x;//用于 选中变色

    private LinearLayout mLayoutTimerCancel;//定时器 取消

    private LinearLayout mLayout30Timer, mLayout60Timer, mLayout90Timer, mLayoutCloseAfterPlay;

    private RelativeLayout mLayoutSettingSpeed;//设置速度 item
    private RelativeLayout mLayoutSpeaker;//设置发音人选中 item
    private RelativeLayout mLayoutTimerItem;//定时器item
    private RelativeLayout mLayoutShare; //分享

    private View shareCancel;
    private RelativeLayout shareShadowLayout;
    private View sharePage;
    private ImageView sharePersonImg;
    private ImageView sharefriendsImg;
    private TextView sharePersonTv;
    private TextView sharefriendsTv;
    /**
     * Format template with two %s slots, filled in onClick with the current segment url and
     * content; the article id is then appended after the trailing marker, e.g. id 42 gives a link
     * ending in "#share/42". It is public and not final, so other classes can replace it.
     */
    public  String shareUrl= "http://share.example/?v_url=%s&a_word=%s#share/";

    private LinearLayout mLayoutSpeakerCancel;//发音人 取消
    private RelativeLayout mLayoutNews, mNewsShadow;// 列表父布局
    private ListView mLsNews;
    private NewsAdapter mAdapter;
    private List<NewsUIBean> mDatas;
    private ImageView mImgFollow;
    private RelativeLayout mLayoutFollow;
    /**
     * Follow state of the current item's author as this screen knows it. It starts false and is
     * written by the follow query, addFollow and removeFollow callbacks, and handleFollowClick
     * reads it to pick removing or adding.
     */
    private boolean isFollowed;

    private CirclImageView mImgBg;
    /**
     * Single animator for the cover spin: rotateByZ creates or resumes it, and pauseAnimator
     * pauses it. It stays null until the first PLAYING update.
     */
    private ObjectAnimator mAnimator;
    /**
     * Cached once in onCreate and never refreshed. Most uses check it for null, while playItem,
     * handleNewsItemClick and updateTitleToArticleTitle fetch the service from PlayerServiceDamon
     * each time.
     */
    private DeepVoiceMediaPlayerService mService;
    private ConfirmDialog mPayDialog;
    private ConfirmDialog mRechargeDialog;

    /**
     * Broadcast action for the sleep timer alarm. handleTimerCountClick and handleCloseAfterPlay
     * build intents with this action and request code 0, so cancelling matches the PendingIntent
     * that was scheduled.
     */
    public static final String ALARM_SCHEDULE_ACTION = "schedule_an_alarm_action";//设置闹钟action

    private float mMotionX = 0;
    private float mMotionY = 0;

    /**
     * mDatas is created here, before onCreate, because initNewsListView gives this same list
     * object to NewsAdapter. Later updates clear and refill it in place, so the adapter always
     * sees the current rows.
     */
    public PlayerNewActivity() {
        mDatas = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_new);
        // If the service is not available yet this stays null, and the null-checked paths (play
        // toggle, speed, speaker, share content) then do nothing for the service.
        mService = PlayerServiceDamon.getInstance().getService();
        initView();
        // The fragment is created if needed, then added into fragment_container. A recreated
        // activity takes back the fragment the system restored there instead.
        if (savedInstanceState == null) {
            // On a fresh start mFragment has not been assigned yet, so a new fragment instance is
            // made here before the add transaction.
            if (mFragment == null) {
                mFragment = PlayerNewFragment.newInstance();
            }
            //设置 fragement
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, mFragment).commit();
        } else {
            mFragment = (PlayerNewFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        }
        // Subscribes the onEventMainThread handlers below; onDestroy unregisters them, so events
        // stop after destruction.
        EventBusUtil.resgisterEventBus(this);
    }

    /**
     * Looks up and wires every view. Most overlay initializers end by setting their panel to GONE,
     * so the screen opens showing the player and title bar. initNewsListView must run after
     * mLayoutNews could be read, which holds because it sets that field itself before calling
     * updateNewsData.
     */
    private void initView() {
        initTitleBarView();
        initViewPager();

        initMoreSettingView();
        initSelectSpeakerView();
        initTimerView();
        initSharePage();

        initSpeedView();
        initPlayView();
        initNewsListView();
        initFollowView();
        initAddCollectionView();
    }

    /**
     * Both the icon and the label of each share target lead to the same onClick case. The shade
     * and the cancel view only close the panel, which starts GONE until handleShareClick shows it.
     */
    private void initSharePage(){
        sharePage = findViewById(R.id.share_page);
        shareShadowLayout = (RelativeLayout) findViewById(R.id.share_shadow_layout);
        shareShadowLayout.setOnClickListener(this);
        sharePersonImg = (ImageView) findViewById(R.id.share_person_img);
        sharefriendsImg = (ImageView) findViewById(R.id.share_friends_img);
        sharePersonTv = (TextView) findViewById(R.id.share_person_tv);
        sharefriendsTv = (TextView) findViewById(R.id.share_friends_tv);
        shareCancel = findViewById(R.id.share_cancel);
        sharePersonImg.setOnClickListener(this);
        sharefriendsImg.setOnClickListener(this);
        sharePersonTv.setOnClickListener(this);
        sharefriendsTv.setOnClickListener(this);
        shareCancel.setOnClickListener(this);
        sharePage.setVisibility(View.GONE);
    }

    private void initTitleBarView() {
        mTitileBarBg = findViewById(R.id.layout_titlebar_bg);
        mTitileBarBg.setAlpha(0.96f);
        mLayoutTitleBar = (RelativeLayout) findViewById(R.id.listen_news_title);
        // 处理标题栏内容
        mLayoutBack = (RelativeLayout) findViewById(R.id.layout_back);
        mLayoutBack.setOnClickListener(this);
        mTvTitleBarTitle = (TextView) findViewById(R.id.tv_titlebar_title_center);
        mTvTitleBarTitle.setVisibility(View.VISIBLE);

        mLayoutTitleLeft = (RelativeLayout) findViewById(R.id.layout_img_titlebar_left);
        mImgTitleLeft = (ImageView) findViewById(R.id.img_titlebar_left);
        // The left title button opens the play-list panel and the right one opens the
        // more-settings menu; both are routed through onClick.
        mImgTitleLeft.setImageResource(R.drawable.ic_bofangliebiao);
        mLayoutTitleLeft.setOnClickListener(this);
        mLayoutTitleLeft.setVisibility(View.VISIBLE);

        mLayoutTitleRight = (RelativeLayout) findViewById(R.id.layout_img_titlebar_right);
        mImgTitleRight = (ImageView) findViewById(R.id.img_titlebar_right);
        mLayoutTitleRight.setOnClickListener(this);
        mImgTitleRight.setImageResource(R.drawable.ic_more);
        mLayoutTitleRight.setVisibility(View.VISIBLE);

    }

    private void initViewPager() {
    }



    /**
     * Tapping the shade around the menu closes it. The speed, speaker, timer and share items each
     * hide the menu and open their own panel, and the add-to-collection row in the same menu is
     * wired in initAddCollectionView.
     */
    private void initMoreSettingView() {
        //更多设置dlg
        mLayoutMoreSetting = (RelativeLayout) findViewById(R.id.layout_more);
        mLayoutMoreSettingShadow = (RelativeLayout) findViewById(R.id.layout_moresetting_shadow);
        mLayoutMoreSettingShadow.setOnClickListener(this);
        mLayoutSettingSpeed = (RelativeLayout) findViewById(R.id.layout_more_speed);
        mLayoutSettingSpeed.setOnClickListener(this);

        mLayoutSpeaker = (RelativeLayout) findViewById(R.id.layout_more_speaker);
        mLayoutSpeaker.setOnClickListener(this);

        mLayoutTimerItem = (RelativeLayout) findViewById(R.id.layout_more_timeclose);
        mLayoutTimerItem.setOnClickListener(this);

        mLayoutShare = (RelativeLayout) findViewById(R.id.layout_share);
        mLayoutShare.setOnClickListener(this);
        mLayoutMoreSetting.setVisibility(View.GONE);
    }

    /**
     * Wires both speaker avatars and the cancel row, then sets the tick marks from the stored
     * speaker so the panel matches the last choice when it is opened.
     */
    private void initSelectSpeakerView() {
        //选择发音人窗口
        mLayoutSelectSpeaker = (RelativeLayout) findViewById(R.id.layout_select_speaker);
        mLayoutSelectSpeakerShadow = (RelativeLayout) findViewById(R.id.layout_selectspeaker_shadow);
        mLayoutSelectSpeakerShadow.setOnClickListener(this);
        mImgSpeakerOneHeader = (ImageView) findViewById(R.id.img_xiaoxun);
        mImgSpeakerOneSelect = (ImageView) findViewById(R.id.img_speaker1_selectedicon);
        mImgSpeakerOneHeader.setOnClickListener(this);
        mImgSpeakerTwoHeader = (ImageView) findViewById(R.id.img_xiaoling);
        mImgSpeakerTwoSelect = (ImageView) findViewById(R.id.img_speaker2_selectedicon);
        mImgSpeakerTwoHeader.setOnClickListener(this);
        mLayoutSpeakerCancel = (LinearLayout) findViewById(R.id.layout_speaker_cancel);
        mLayoutSpeakerCancel.setOnClickListener(this);
        mLayoutSelectSpeaker.setVisibility(View.GONE);

        // 设置发音人对号 选中状态
        SpeakerInfo speakerInfo = SharedPrefsUtil.getSpeakerInfo();
        // Only id 1 ticks the first speaker. Any other id, including the 0 that
        // handleXiaolingClick stores, ticks the second.
        if (speakerInfo.id == 1) {//小训
            mImgSpeakerOneSelect.setVisibility(View.VISIBLE);
            mImgSpeakerTwoSelect.setVisibility(View.GONE);
        } else {
            mImgSpeakerOneSelect.setVisibility(View.GONE);
            mImgSpeakerTwoSelect.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The three fixed durations pass 30, 60 or 90 minutes to handleTimerCountClick.
     * Close-after-play cancels the alarm, and the cancel row only closes the panel.
     */
    private void initTimerView() {
        // 定时器
        mLayoutTimer = (RelativeLayout) findViewById(R.id.layout_timer);
        mLayoutTimerShadow = (RelativeLayout) findViewById(R.id.layout_timer_shadow);
        mLayoutTimerShadow.setOnClickListener(this);
        mLayout30Timer = (LinearLayout) findViewById(R.id.layout_30timer);
        mLayout30Timer.setOnClickListener(this);
        mLayout60Timer = (LinearLayout) findViewById(R.id.layout_60timer);
        mLayout60Timer.setOnClickListener(this);
        mLayout90Timer = (LinearLayout) findViewById(R.id.layout_90timer);
        mLayout90Timer.setOnClickListener(this);
        mLayoutCloseAfterPlay = (LinearLayout) findViewById(R.id.layout_closeafterplay);
        mLayoutCloseAfterPlay.setOnClickListener(this);

        mLayoutTimerCancel = (LinearLayout) findViewById(R.id.layout_timer_cancel);
        mLayoutTimerCancel.setOnClickListener(this);
        mLayoutTimer.setVisibility(View.GONE);
    }

    /**
     * The four TextViews are kept so the chosen speed can be recolored. resetSpeedTvColor clears
     * all of them, and the speed handlers then highlight one.
     */
    private void initSpeedView() {
        // 播放速度
        mLayoutSpeed = (RelativeLayout) findViewById(R.id.layout_speed);
        mLayoutSpeedShadow = (RelativeLayout) findViewById(R.id.layout_speed_shdow);
        mLayoutSpeedShadow.setOnClickListener(this);
        mLayoutSpeed1x = (LinearLayout) findViewById(R.id.layout_1x);
        mLayoutSpeed1x.setOnClickListener(this);
        mLayoutSpeed125x = (LinearLayout) findViewById(R.id.layout_125x);
        mLayoutSpeed125x.setOnClickListener(this);
        mLayoutSpeed15x = (LinearLayout) findViewById(R.id.layout_15x);
        mLayoutSpeed15x.setOnClickListener(this);
        mLayoutSpeed2x = (LinearLayout) findViewById(R.id.layout_2x);
        mLayoutSpeed2x.setOnClickListener(this);
        mLayoutSpeedCancel = (LinearLayout) findViewById(R.id.layout_speed_cancel);
        mLayoutSpeedCancel.setOnClickListener(this);
        mTvSpeed1x = (TextView) findViewById(R.id.tv_1xspeed);
        mTvSpeed125x = (TextView) findViewById(R.id.tv_125xspeed);
        mTvSpeed15x = (TextView) findViewById(R.id.tv_15xspeed);
        mTvSpeed2x = (TextView) findViewById(R.id.tv_2xspeed);
        mLayoutSpeed.setVisibility(View.GONE);
    }

    private void initPlayView() {
        // 播放按钮 - 播放列表
        mLayoutPlay = (FrameLayout) findViewById(R.id.layout_play);
        mLayoutPlay.setOnClickListener(this);
        mImgPlay = (ImageView) findViewById(R.id.img_play);
        // The circular cover image, which updateImgBgResource loads and rotateByZ spins while
        // playing.
        mImgBg = (CirclImageView) findViewById(R.id.img_bg);
    }

    /**
     * The adapter is bound to mDatas, the list that updateNewsData clears and refills, so a
     * notifyDataSetChanged is enough to redraw. The listener added here is removed again in
     * onDestroy.
     */
    private void initNewsListView() {
        // 播放列表层
        mLayoutNews = (RelativeLayout) findViewById(R.id.news_list);
        mNewsShadow = (RelativeLayout) findViewById(R.id.layout_newslist_shdow);
        mNewsShadow.setOnClickListener(this);
        mLsNews = (ListView) findViewById(R.id.ls_news);
        mAdapter = new NewsAdapter(this, mDatas);
        mLsNews.setAdapter(mAdapter);
        mLsNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position is used as an index into PlayerUIDataListManager's items.
                // That works because updateNewsData builds mDatas from the same list in the same
                // order.
                handleNewsItemClick(position);
            }
        });

        PlayerUIDataListManager.getInstance().addDataChangeListener(this);
        // This fills rows only if the panel is already visible; otherwise handleShowNewsClick
        // fills them when the panel is opened.
        updateNewsData();
    }

    /**
     * Sets the follow icon. A logged-out user sees "unfollowed" at once; for a logged-in user the
     * icon and isFollowed come from a server query about the current item's author.
     */
    private void initFollowView() {
        mLayoutFollow = (RelativeLayout) findViewById(R.id.layout_follow);
        mLayoutFollow.setVisibility(View.GONE);
        mLayoutFollow.setOnClickListener(this);
        mImgFollow = (ImageView) findViewById(R.id.img_follow);
        /***  进入播放界面，判断当前登录用户是否有对作者进行“关注”    ****/
        if (DeepVoiceConfig.userInfo == null) {
            //用户未登录，设置为“未关注”
            mImgFollow.setImageResource(R.drawable.ic_unfollow);
            isFollowed = false;
        } else {
            //用户已登录，检查添加关注情况。
            ILoadResponse iLoadResponse = new ILoadResponse() {
                @Override
                public void setResponse(Object data) {
                    if (data instanceof FollowedQueryEntityInfo) {
                        int code = ((FollowedQueryEntityInfo) data).code;
                        // Code 1 means no follow relation, and every other code the callback
                        // receives is treated as followed.
                        if (code == 1) {//不存在关注关系
                            mImgFollow.setImageResource(R.drawable.ic_unfollow);
                            isFollowed = false;
                        } else {//已关注
                            mImgFollow.setImageResource(R.drawable.ic_followed);
                            isFollowed = true;
                        }
                    }
                }

                @Override
                public void setErrorResp() {
                    //查询失败，设置为“未关注”
                    mImgFollow.setImageResource(R.drawable.ic_unfollow);
                    isFollowed = false;
                }
            };
            // Created now but used later inside the delayed runnable, hence final.
            final LoadPresent present = new LoadPresent(iLoadResponse);
            //在主线程延迟1500毫秒再执行操作，而不在此时执行
            AppConfig.postDelayOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (PlayerItemManager.getInstance().getCurrentPlayItem() != null && PlayerItemManager.getInstance().getCurrentPlayItem().getSelectedForm().user_info != null) {
                        long followedUserId = PlayerItemManager.getInstance().getCurrentPlayItem().getSelectedForm().user_info.id;
                        FollowedQueryGetRequest request = new FollowedQueryGetRequest(DeepVoiceConfig.userInfo.id, followedUserId);
                        present.loadData(request, FollowedQueryEntityInfo.class, false, 1);
                    }
                }
            }, 1500);

        }
    }

    /**
     * Needs both userInfo and isLogin, otherwise it opens login. Following one's own id only shows
     * a toast; with no current item or no author nothing happens. The icon and isFollowed change
     * only from the server response, never before it.
     */
    private void addFollow() {
        ILoadResponse iLoadResponse = new ILoadResponse() {
            @Override
            public void setResponse(Object data) {
                if (data instanceof FollowEntityInfo) {
                    int code = ((FollowEntityInfo) data).code;
                    long relId = ((FollowEntityInfo) data).data;
                    // Success needs code 0 and a positive relation id; for example, code 0 with
                    // data 0 is still handled as a failure and resets the icon to unfollowed.
                    if (code == 0 && relId > 0) {//关注操作成功
                        mImgFollow.setImageResource(R.drawable.ic_followed);
                        // Posted so that other EventBus subscribers learn a new follow was added.
                        EventBus.getDefault().post(new ConcernSuccessEvent());
                        isFollowed = true;
                    } else {
                        ToastUtils.showToastOnce("关注失败");
                        mImgFollow.setImageResource(R.drawable.ic_unfollow);
                        isFollowed = false;
                    }
                }
            }

            @Override
            public void setErrorResp() {
                //关注失败
                ToastUtils.showToastOnce("关注失败");
                mImgFollow.setImageResource(R.drawable.ic_unfollow);
                isFollowed = false;
            }
        };
        final LoadPresent present = new LoadPresent(iLoadResponse);
        //检查用户是否已登录
        if (DeepVoiceConfig.userInfo != null && DeepVoiceConfig.isLogin) {
            if (PlayerItemManager.getInstance().getCurrentPlayItem() != null && PlayerItemManager.getInstance().getCurrentPlayItem().getSelectedForm().user_info != null) {//当前播放项作者不为空，发关注请求
                long followedUserId = PlayerItemManager.getInstance().getCurrentPlayItem().getSelectedForm().user_info.id;//获取作者id
                if (DeepVoiceConfig.userInfo.id == followedUserId) {
                    ToastUtils.showToastOnce("不能关注自己");
                } else {//UI 显示 根据 请求返回来
                    FollowPostRequest request = new FollowPostRequest(DeepVoiceConfig.userInfo.id, followedUserId);
                    present.loadData(request, FollowEntityInfo.class, false, 1);
                }
            }
        } else {
            //跳转至登录界面
            LoginUtil.login(this);
        }
    }

    /**
     * Unfollow counterpart of addFollow, with a toast before login and no self check. Only code 0
     * counts as success; any other code or a network error puts the icon and flag back to
     * followed.
     */
    private void removeFollow() {
        ILoadResponse iLoadResponse = new ILoadResponse() {
            @Override
            public void setResponse(Object data) {
                if (data instanceof FollowDeleteEntityInfo) {
                    int code = ((FollowDeleteEntityInfo) data).code;
                    if (code == 0) {
                        // when code is 0 , the delete is success
                        mImgFollow.setImageResource(R.drawable.ic_unfollow);
                        isFollowed = false;
                        EventBus.getDefault().post(new ConcernCancelEvent());
                    } else {
                        ToastUtils.showToastOnce("取消失败");
                        mImgFollow.setImageResource(R.drawable.ic_followed);
                        isFollowed = true;
                    }

                }
            }

            @Override
            public void setErrorResp() {
                ToastUtils.showToastOnce("取消失败");
                mImgFollow.setImageResource(R.drawable.ic_followed);
                isFollowed = true;
            }
        };
        final LoadPresent present = new LoadPresent(iLoadResponse);
        if (DeepVoiceConfig.userInfo != null && DeepVoiceConfig.isLogin) {
            if (PlayerItemManager.getInstance().getCurrentPlayItem() != null && PlayerItemManager.getInstance().getCurrentPlayItem().getSelectedForm().user_info != null) {
                long followedUserId = PlayerItemManager.getInstance().getCurrentPlayItem().getSelectedForm().user_info.id;
                FollowDeleteRequest request = new FollowDeleteRequest(DeepVoiceConfig.userInfo.id, followedUserId);
                present.loadData(request, FollowDeleteEntityInfo.class, false, 1);
            }
        } else {
            ToastUtils.showToastOnce("请先登录");
            LoginUtil.login(this);
        }
    }

    /**
     * The add-to-collection row lives inside the more-settings menu; addToCollection closes that
     * menu after sending the request.
     */
    private void initAddCollectionView() {
        //更多窗口中添加收藏
        mLayoutAddCollection = (RelativeLayout) findViewById(R.id.layout_more_addcollection);
        mLayoutAddCollection.setOnClickListener(this);
    }

    /**
     * Static because it uses only singletons. It pauses playback, turns every play-list item into
     * its SelectedForm in order and starts the list at the tapped position; for example, three
     * items tapped at position 1 plays the second. A null or empty list sends nothing, so playback
     * stays paused.
     */
    static void handleNewsItemClick(int position) {
        PlayerServiceDamon.getInstance().getService().pause();
        List<ArticleInfo> playList = PlayerUIDataListManager.getInstance().getAllItems();
        List<SelectedForm> playerInfos = new ArrayList<>();
        if (playList != null) {
            for (ArticleInfo articleInfo : playList) {
                playerInfos.add(articleInfo.getSelectedForm());
            }
        }
        if (playerInfos.size() > 0) {
            PlayerImpl.getInstance().playListWithPos(playerInfos, position);
        }
    }

    /**
     * Rebuilds the rows only while the panel is visible. Each row gets playState 1 if its article
     * equals the current play item and 0 otherwise; for example, with items A, B, C and B playing
     * the states are 0, 1, 0. downloadState is always reset to 0.
     */
    private void updateNewsData() {
        if (mLayoutNews.getVisibility() == View.VISIBLE) {
            List<ArticleInfo> newsList = PlayerUIDataListManager.getInstance().getAllItems();
            mDatas.clear();
            ArticleInfo playingInfo = PlayerItemManager.getInstance().getCurrentPlayItem();
            for (ArticleInfo info : newsList) {
                NewsUIBean news = new NewsUIBean();
                news.articleInfo = info;
                if (playingInfo != null) {
                    if (news.articleInfo.equals(playingInfo)) {
                        news.playState = 1;//当前播放项状态
                    } else {
                        news.playState = 0;
                    }
                } else {
                    news.playState = 0;
                }
                news.downloadState = 0;//下载状态都为情况初始值，界面不显示
                mDatas.add(news);
            }
            mAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Loads the image at url into the circular cover view through XlImageLoader.
     */
    public void updateImgBgResource(String url) {
        XlImageLoader.showImageWithUrl(url, mImgBg);
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE for the play button frame.
     */
    public void updateLayoutPlayVisible(int visiblieState) {
        mLayoutPlay.setVisibility(visiblieState);
    }

    /**
     * Dispatches every click registered with this listener. Most cases first log a StatHelper
     * event, sometimes with a one-entry map, and then delegate. For example, the 1.5x row logs
     * speed=15x and calls handleSpeedClick(1.5f).
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_play://播放按钮
                StatHelper.onEvent(this, "id_pause_play");
                handlePlayClick();
                break;
            case R.id.layout_follow:
                handleFollowClick();
                break;
            case R.id.layout_addcare:
                handleAddCareClick();
                break;
            case R.id.layout_unlockbtn://购买 item
                handleUnLockBtnClick();
                break;
            case R.id.layout_moresetting_shadow://更多设置外围窗口
                handleSettingShadowClick();
                break;
            case R.id.layout_more_addcollection://添加到收藏
                StatHelper.onEvent(this, "id_addtolist");
                addToCollection();
                break;
            case R.id.layout_more_speed://播放速度
                StatHelper.onEvent(this, "id_playspeed");
                handleMoreSpeedSettingClick();
                break;
            case R.id.layout_more_speaker:// 选择发音人
                StatHelper.onEvent(this, "id_select_speaker");
                handleSelectSpeakerClick();
                break;
            case R.id.layout_more_timeclose://选择定时器
                StatHelper.onEvent(this, "id_timer_close");
                handleTimeCloseClick();
                break;
            case R.id.layout_share://分享
                StatHelper.onEvent(this, "id__click_share");
                handleShareClick();
                break;
            case R.id.layout_newslist_shdow://播放列表外围
                handleNewsShadowClick();
                break;
            // Only the statistic is recorded for this id; no playback call is made from this case.
            case R.id.img_topplay:// fragment 播放按钮
                StatHelper.onEvent(this, "id_pause_play");
                break;
            case R.id.share_shadow_layout:
                    sharePage.setVisibility(View.GONE);
                break;
            case R.id.share_person_img:
            case R.id.share_person_tv:
                HashMap<String, String> shareperson = new HashMap<>();
                shareperson.put("shareType", "person");
                StatHelper.onEvent(this, "id_share", shareperson);
                // Reads the current item without a null check; this path is reached from the share
                // panel, which handleShareClick opens only when a current item exists.
                Long id = PlayerItemManager.getInstance().getCurrentPlayItem().getSelectedForm().id;
                String title = PlayerItemManager.getInstance().getCurrentPlayItem().getSelectedForm().title;
                String desp = PlayerItemManager.getInstance().getCurrentPlayItem().getSelectedForm().description;
                String url = "";
                String content =  "";
                if(null!=mService){
                    // The segment url and content come from the service when it is cached;
                    // otherwise the initial values are used in the link.
                    url = mService.getCurrentSegmentUrl();
                    content = mService.getCurrentSegmentContent();
                }
                // The link is the template with url and content substituted, plus the article id
                // appended. The last argument is 0 on this person path and 1 on the friends path,
                // which is the only difference between the two cases.
                WXBiz.getInstance().sharePage(String.format(shareUrl,url,content) + id, title, desp, 0);
                sharePage.setVisibility(View.GONE);
                break;
            case R.id.share_friends_img:
            case R.id.share_friends_tv:
                HashMap<String, String> shareFriends = new HashMap<>();
                shareFriends.put("shareType", "friends");
                StatHelper.onEvent(this, "id_share", shareFriends);
                // Same steps as the person share, but the final sharePage argument is 1.
                Long itemId = PlayerItemManager.getInstance().getCurrentPlayItem().getSelectedForm().id;
                String itemTitle = PlayerItemManager.getInstance().getCurrentPlayItem().getSelectedForm().title;
                String itemDesp = PlayerItemManager.getInstance().getCurrentPlayItem().getSelectedForm().description;
                String urlfriends = "";
                String contentfriends =  "";
                if(null!=mService){
                    urlfriends = mService.getCurrentSegmentUrl();
                    contentfriends = mService.getCurrentSegmentContent();
                }
                WXBiz.getInstance().sharePage(String.format(shareUrl,urlfriends,contentfriends) + itemId, itemTitle, itemDesp, 1);
                sharePage.setVisibility(View.GONE);
                break;
            case R.id.share_cancel:
                sharePage.setVisibility(View.GONE);
                break;
            case R.id.layout_selectspeaker_shadow://选择发音人外围
                handleSpeakerShadow();
                break;
            case R.id.img_xiaoxun://选择小勋
                HashMap<String, String> xiaoxunValue = new HashMap<>();
                xiaoxunValue.put("speaker", "xiaoxun");
                StatHelper.onEvent(this, "id_speaker", xiaoxunValue);
                handleXiaoXunClick();
                break;
            case R.id.img_xiaoling://选择小灵
                HashMap<String, String> xiaolingValue = new HashMap<>();
                xiaolingValue.put("speaker", "xiaoling");
                StatHelper.onEvent(this, "id_speaker", xiaolingValue);
                handleXiaolingClick();
                break;
            case R.id.layout_speaker_cancel://取消选择
                handleSpeakerCancelClick();
                break;
            case R.id.layout_speed_shdow://播放速度外围
                handleSpeedShadowClick();
                break;
            case R.id.layout_1x://1x
                HashMap<String, String> speed1x = new HashMap<>();
                speed1x.put("speed", "1x");
                StatHelper.onEvent(this, "id_speed", speed1x);
                handleSpeedClick(1.0f);
                break;
            case R.id.layout_125x://1.25x
                HashMap<String, String> speed125x = new HashMap<>();
                speed125x.put("speed", "125x");
                StatHelper.onEvent(this, "id_speed", speed125x);
                handleSpeedClick(1.25f);
                break;
            case R.id.layout_15x://1.5x
                HashMap<String, String> speed15x = new HashMap<>();
                speed15x.put("speed", "15x");
                StatHelper.onEvent(this, "id_speed", speed15x);
                handleSpeedClick(1.5f);
                break;
            case R.id.layout_2x://2x
                HashMap<String, String> speed2x = new HashMap<>();
                speed2x.put("speed", "2x");
                StatHelper.onEvent(this, "id_speed", speed2x);
                handleSpeedClick(2.0f);
                break;
            case R.id.layout_speed_cancel://取消播放速度
                handleSpeedCancelClick();
                break;
            case R.id.layout_timer_shadow://定时器背景
                handleTimerShadowClick();
                break;
            case R.id.layout_30timer://定时30分钟
                HashMap<String, String> timer30Value = new HashMap<>();
                timer30Value.put("timer", "30");
                StatHelper.onEvent(this, "id_timer", timer30Value);
                handleTimerCountClick(30);
                break;
            case R.id.layout_60timer://定时60分钟
                HashMap<String, String> timer60Value = new HashMap<>();
                timer60Value.put("timer", "60");
                StatHelper.onEvent(this, "id_timer", timer60Value);
                handleTimerCountClick(60);
                break;
            case R.id.layout_90timer://定时90分钟
                HashMap<String, String> timer90Value = new HashMap<>();
                timer90Value.put("timer", "90");
                StatHelper.onEvent(this, "id_timer", timer90Value);
                handleTimerCountClick(90);
                break;
            case R.id.layout_closeafterplay://播放结束后
                handleCloseAfterPlay();
                break;
            case R.id.layout_timer_cancel://取消定时器
                handleTimerCancel();
                break;
            case R.id.layout_back:// 返回
                handleBackClick();
                break;
            case R.id.layout_img_titlebar_left:// 显示播放列表
                StatHelper.onEvent(this, "id_playlist");
                handleShowNewsClick();
                break;
            case R.id.layout_img_titlebar_right:// 打开更多设置窗口
                handleMoreClick();
                break;
            default:
                break;
        }
    }

    /**
     * Puts all four speed labels back to the normal list text color, so that only one label is
     * highlighted afterward.
     */
    private void resetSpeedTvColor() {
        mTvSpeed1x.setTextColor(getResources().getColor(R.color.newslist_item_textcolor));
        mTvSpeed125x.setTextColor(getResources().getColor(R.color.newslist_item_textcolor));
        mTvSpeed15x.setTextColor(getResources().getColor(R.color.newslist_item_textcolor));
        mTvSpeed2x.setTextColor(getResources().getColor(R.color.newslist_item_textcolor));
    }

    private void handleAddCareClick() {
    }

    /**
     * Moves the whole task to the back instead of finishing, so this activity and its fragment
     * stay alive and can be brought back.
     */
    private void handleBackClick() {
        moveTaskToBack(true);
    }

    /**
     * With no current item the share panel is not opened, which keeps the share cases in onClick
     * from running without an item.
     */
    private void handleShareClick() {
        if (PlayerItemManager.getInstance().getCurrentPlayItem() != null){
            hideMoreSettingView();
            sharePage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the menu, opens the speed panel and highlights the stored speed by exact float
     * comparison. 1.0, 1.25, 1.5 and 2.0 are exactly representable, so values stored by
     * handleSpeedClick match; any other stored value leaves every label plain.
     */
    private void handleMoreSpeedSettingClick() {
        mLayoutMoreSetting.setVisibility(View.GONE);
        resetSpeedTvColor();
        mLayoutSpeed.setVisibility(View.VISIBLE);
        float speed = SharedPrefsUtil.getPlaySpeed();
        if (speed == 1.0f) {
            mTvSpeed1x.setTextColor(getResources().getColor(R.color.common_orange_color));
        } else if (speed == 1.25f) {
            mTvSpeed125x.setTextColor(getResources().getColor(R.color.common_orange_color));
        } else if (speed == 1.5f) {
            mTvSpeed15x.setTextColor(getResources().getColor(R.color.common_orange_color));
        } else if (speed == 2.0f) {
            mTvSpeed2x.setTextColor(getResources().getColor(R.color.common_orange_color));
        }
    }

    /**
     * Below API 23 it only shows a toast and the panel stays open with no highlight. While the
     * service is IDLE nothing is stored and the panel stays open. Otherwise it stores the speed,
     * asks the service to apply it, highlights the label and closes the panel; with no service the
     * speed is still stored.
     */
    private void handleSpeedClick(float speed) {
        resetSpeedTvColor();
        if (SDKUtil.getSDKVersion() < Build.VERSION_CODES.M) {
            ToastUtils.showToastOnce("暂不支持android6.0以下系统切换播放速度");
        } else {
            if (mService != null && mService.getPlayerState() == DeepVoiceRefactorMediaPlayer.PlayerState.IDLE) {
                //如果是idle 不做处理 直接返回
            } else {
                SharedPrefsUtil.putPlaySpeed(speed);
                if (mService != null) {
                    mService.changeSpeed();
                }
                if (speed == 1.0f) {
                    mTvSpeed1x.setTextColor(getResources().getColor(R.color.common_orange_color));
                } else if (speed == 1.25f) {
                    mTvSpeed125x.setTextColor(getResources().getColor(R.color.common_orange_color));
                } else if (speed == 1.5f) {
                    mTvSpeed15x.setTextColor(getResources().getColor(R.color.common_orange_color));
                } else if (speed == 2.0f) {
                    mTvSpeed2x.setTextColor(getResources().getColor(R.color.common_orange_color));
                }
                mLayoutSpeed.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Steps PlayListManager's index back by one, and at index 0 or below it only shows a toast.
     * The index moves before playback starts. The local file path is the data path plus the title:
     * an existing file plays at once, otherwise downloadFile fetches it first. For example, index
     * 3 moves to item 2.
     */
    private void handleLastClick() {
        int currentPlayIndex = PlayListManager.getInstance().getCurrentPlayIndex();
        if (currentPlayIndex <= 0) {
            //已经是第一个
            ToastUtils.showToastOnce("已经是第一个了");
        } else {
            ArticleInfo lastItem = PlayListManager.getInstance().getItem(currentPlayIndex - 1);
            if (lastItem != null) {
                PlayListManager.getInstance().setCurrentPlayIndex(currentPlayIndex - 1);
                String fileDirLocalPath = AppConfig.getDataPath() + lastItem.getSelectedForm().title;
                if (FileUtil.isFileExist(fileDirLocalPath)) {//如果文件存在播放
                    ArticleInfo info = new ArticleInfo();
                    info.setSelectedForm(lastItem.getSelectedForm());
                    playItem(info);
                } else {
                    //下载后播放
                    downloadFile(lastItem.getSelectedForm());
                }
            }
        }
    }

    /**
     * Downloads on AppConfig's background executor into the data path plus the title, then posts
     * to the UI thread to play. A thrown exception only prints its stack trace, so nothing plays.
     */
    private void downloadFile(final SelectedForm item) {
        final String fileDirLocalPath = AppConfig.getDataPath() + item.title;
        AppConfig.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    FileUtil.downLoadFromUrl(item.file_id_url, item.title, fileDirLocalPath);
                    AppConfig.postOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ArticleInfo info = new ArticleInfo();
                            info.setSelectedForm(item);
                            playItem(info);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Null items are ignored; playback goes through PlayerServiceDamon's service rather than the
     * cached mService.
     */
    private void playItem(ArticleInfo articleInfo) {
        if (articleInfo != null) {
            PlayerServiceDamon.getInstance().getService().playWithPos(articleInfo);
        }
    }

    /**
     * Toggles only between PLAYING and PAUSE, and any other state is left alone. After pausing it
     * shows ic_pause_small and after resuming ic_play_small, the same mapping the
     * DeepVoicePlayerStateEvent handler uses.
     */
    private void handlePlayClick() {
        if (mService != null) {
            DeepVoiceRefactorMediaPlayer.PlayerState playerState = mService.getPlayerState();
            if (playerState == DeepVoiceRefactorMediaPlayer.PlayerState.PLAYING) {
                mService.pause();
                mImgPlay.setImageResource(R.drawable.ic_pause_small);
            } else if (playerState == DeepVoiceRefactorMediaPlayer.PlayerState.PAUSE) {
                mService.resume();
                mImgPlay.setImageResource(R.drawable.ic_play_small);
            }
        }
    }

    /**
     * Forward counterpart of handleLastClick. For example, with five items index 4 is the last and
     * only shows a toast, while index 2 moves to 3 and plays or downloads that item.
     */
    private void handleNextClick() {
        int currentPlayIndex = PlayListManager.getInstance().getCurrentPlayIndex();
        if (currentPlayIndex >= PlayListManager.getInstance().size() - 1) {
            //已经是最后一个
            ToastUtils.showToastOnce("已经是最后一个了");
        } else {
            ArticleInfo nextItem = PlayListManager.getInstance().getItem(currentPlayIndex + 1);
            if (nextItem != null) {
                PlayListManager.getInstance().setCurrentPlayIndex(currentPlayIndex + 1);
                String fileDirLocalPath = AppConfig.getDataPath() + nextItem.getSelectedForm().title;
                if (FileUtil.isFileExist(fileDirLocalPath)) {//如果文件存在播放
                    ArticleInfo info = new ArticleInfo();
                    info.setSelectedForm(nextItem.getSelectedForm());
                    playItem(info);
                } else {
                    //下载后播放
                    downloadFile(nextItem.getSelectedForm());
                }
            }
        }
    }

    private void handleMoreClick() {
        StatHelper.onEvent(this, "id_click_menu");
        showMoreSettingView();
    }

    private void showMoreSettingView() {
        mLayoutMoreSetting.setVisibility(View.VISIBLE);
    }

    private void handleSettingShadowClick() {
        hideMoreSettingView();
    }

    private void hideMoreSettingView() {
        mLayoutMoreSetting.setVisibility(View.GONE);
    }

    private void handleSpeedShadowClick() {
        mLayoutSpeed.setVisibility(View.GONE);
    }

    private void handleSpeedCancelClick() {
        mLayoutSpeed.setVisibility(View.GONE);
    }

    /**
     * Fetches fresh user info to read the balance before buying. If the balance is below a
     * positive price the recharge dialog opens, otherwise the pay dialog. For example, balance 3.0
     * with price 5.0 opens recharge, and price 0 always opens pay. A failed request does nothing;
     * a user who is not logged in is sent to login.
     */
    private void handleUnLockBtnClick() {
        //检测用户是否登录，登陆后再购买
        ILoadResponse iLoadResponse = new ILoadResponse() {
            @Override
            public void setResponse(Object data) {
                if (data instanceof UserEntityInfo) {
                    UserEntityInfo userEntityInfo = (UserEntityInfo) data;
                    if (userEntityInfo.data instanceof UserInfo) {
                        // The balance comes from this response, not from the cached
                        // DeepVoiceConfig.userInfo, so it reflects the server's current value.
                        double reaminBalance = userEntityInfo.data.balance;
                        double price = PlayerItemManager.getInstance().getCurrentPlayItem().getSelectedForm().price;
                        if (reaminBalance < price && price > 0) {//余额不足
                            showNotEnoughBalanceDialog();
                        } else {
                            showPayDialog();
                        }
                    }
                }
            }

            @Override
            public void setErrorResp() {
                //用户信息获取失败
            }
        };
        final LoadPresent present = new LoadPresent(iLoadResponse);
        if (DeepVoiceConfig.userInfo != null && DeepVoiceConfig.isLogin) {
            UserInfoGetRequest request = new UserInfoGetRequest(DeepVoiceConfig.userInfo.id);
            present.loadData(request, UserEntityInfo.class, false, 1);
        } else {
            //跳转至登录界面
            gotoLogin();
        }
    }

    /**
     * Dismisses any earlier recharge dialog and replaces it, so only one is held. The right button
     * closes it and opens RechargeActivity, and the left button only closes it.
     */
    private void showNotEnoughBalanceDialog() {
        if (mRechargeDialog != null) {
            mRechargeDialog.dismiss();
            mRechargeDialog = null;
        }
        mRechargeDialog = new ConfirmDialog(this);
        mRechargeDialog.setContent("余额不足，请先充值");
        mRechargeDialog.setCanceledOnTouchOutside(true);
        mRechargeDialog.setRightBtnStr("去充值");
        mRechargeDialog.setRightBtnListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                recharge();//跳转到 充值界面
            }
        });
        mRechargeDialog.setLeftBtnListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        mRechargeDialog.show();
    }

    /**
     * Replaces any earlier pay dialog. The price is shown with two decimals, e.g. 5.0 becomes
     * 5.00, and confirming closes the dialog and calls pay().
     */
    private void showPayDialog() {
        if (mPayDialog != null) {
            mPayDialog.dismiss();
            mPayDialog = null;
        }
        mPayDialog = new ConfirmDialog(this);
        String forStr = "确认花费%.2f书叶解锁文章";
        double price = PlayerItemManager.getInstance().getCurrentPlayItem().getSelectedForm().price;
        mPayDialog.setContent(String.format(forStr,price));
        mPayDialog.setRightBtnStr("确认支付");
        mPayDialog.setCanceledOnTouchOutside(true);
        mPayDialog.setRightBtnListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                pay();
            }
        });
        mPayDialog.setLeftBtnListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        mPayDialog.show();
    }

    /**
     * Posts an order for the current item, paid from the balance. A non-empty order_id counts as
     * success: the item is marked payed on the shared current item and played again through
     * PlayerImpl. An empty id shows a failure toast, and a network error is only logged.
     */
    private void pay() {
        ILoadResponse iLoadResponse = new ILoadResponse() {
            @Override
            public void setResponse(Object data) {

                XLLog.d(TAG, "pay result");
                if (data instanceof OrderPostEntityInfo) {
                    String orderId = ((OrderPostEntityInfo) data).data.order_id;
                    if (TextUtils.isEmpty(orderId)) {
                        ToastUtils.showToastOnce("支付失败");
                    } else {//支付成功
                        // The flag is set on the same object PlayerItemManager holds, so later
                        // reads of the current item see it as paid.
                        ArticleInfo articleInfo = PlayerItemManager.getInstance().getCurrentPlayItem();
                        articleInfo.getSelectedForm().payed = true;//设置已支付
                        PlayerImpl.getInstance().play(articleInfo.getSelectedForm());
                    }
                }
            }

            @Override
            public void setErrorResp() {
                XLLog.d(TAG, "pay result error");
            }
        };
        final LoadPresent present = new LoadPresent(iLoadResponse);
        if (DeepVoiceConfig.userInfo == null || !DeepVoiceConfig.isLogin) {
            //跳转至登录界面
            gotoLogin();
        } else {
            SelectedForm selectedForm = PlayerItemManager.getInstance().getCurrentPlayItem().getSelectedForm();
            OrderPostRequest request = new OrderPostRequest(genearteOrderPostRequestParam(selectedForm));
            present.loadData(request, OrderPostEntityInfo.class, false, 1);
        }
    }

    /**
     * Builds an order for one unit of the item, using its type, id and price as the amount, for
     * the logged-in user on the balance channel. It reads DeepVoiceConfig.userInfo.id, so callers
     * must check userInfo first, as pay does.
     */
    private OrderPostRequestParam genearteOrderPostRequestParam(SelectedForm selectedForm) {
        OrderPostRequestParam orderPostRequestParam = new OrderPostRequestParam();
        orderPostRequestParam.userId = DeepVoiceConfig.userInfo.id;
        orderPostRequestParam.type = selectedForm.type;
        orderPostRequestParam.goodsId = selectedForm.id;
        orderPostRequestParam.amount = selectedForm.price;
        orderPostRequestParam.count = 1;
        orderPostRequestParam.channel = "balance";
        orderPostRequestParam.deviceInfo = "todoinfo";
        return orderPostRequestParam;
    }

    private void recharge() {
        Intent intent = new Intent(this, RechargeActivity.class);
        startActivity(intent);
    }

    private void gotoLogin() {
        //跳转至登录界面
        LoginUtil.login(this);
    }

    /**
     * Closes the menu before showing the speaker panel, so that only one overlay is visible at a
     * time.
     */
    private void handleSelectSpeakerClick() {
        hideMoreSettingView();
        showSelectSpeakerView();
    }

    private void handleSpeakerShadow() {
        hideSelectSpeakerView();
    }

    private void showSelectSpeakerView() {
        mLayoutSelectSpeaker.setVisibility(View.VISIBLE);
    }

    private void hideSelectSpeakerView() {
        mLayoutSelectSpeaker.setVisibility(View.GONE);
    }

    private void handleTimeCloseClick() {
        hideMoreSettingView();
        showTimerView();
    }

    /**
     * Stores the second speaker with id 0, which initSelectSpeakerView later reads as the second
     * tick, moves the tick mark and asks the service to apply the change. The panel stays open.
     */
    private void handleXiaolingClick() {
        //处理选择小翎，在此发出播放的发音人变化
        SharedPrefsUtil.putSpeakerInfo("linzhilin", 0L);
        mImgSpeakerOneSelect.setVisibility(View.GONE);
        mImgSpeakerTwoSelect.setVisibility(View.VISIBLE);
        if (mService != null) {
            mService.changeSpeaker();
        }
    }

    /**
     * Id 1 is the value initSelectSpeakerView checks for the first speaker's tick, so this write
     * and that check must stay in step.
     */
    private void handleXiaoXunClick() {
        //处理选择小训，在此发出播放的发音人变化
        SharedPrefsUtil.putSpeakerInfo("xiaoxun", 1L);
        mImgSpeakerOneSelect.setVisibility(View.VISIBLE);
        mImgSpeakerTwoSelect.setVisibility(View.GONE);
        if (mService != null) {
            mService.changeSpeaker();
        }
    }

    private void handleSpeakerCancelClick() {
        hideSelectSpeakerView();
    }

    private void handleTimerShadowClick() {
        hideTimerView();
    }

    private void showTimerView() {
        hideMoreSettingView();
        mLayoutTimer.setVisibility(View.VISIBLE);
    }

    private void hideTimerView() {
        mLayoutTimer.setVisibility(View.GONE);
    }

    /**
     * Schedules a one-shot ELAPSED_REALTIME_WAKEUP alarm count minutes from now; for example, 30
     * gives 30 × 60 × 1000 = 1,800,000 ms. Request code 0 with FLAG_UPDATE_CURRENT makes a new
     * choice replace any earlier timer. The toast divides back to minutes, so it shows 30.
     */
    private void handleTimerCountClick(int count) {
        hideTimerView();
        AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent();
        intent.setAction(ALARM_SCHEDULE_ACTION);
        long interval = count * 60 * 1000;
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + interval, pi);
        ToastUtils.showToastOnce((interval / (60 * 1000)) + "分钟后停止播放");
    }

    /**
     * Builds an intent equal to the scheduled one (same action, request code 0) so that
     * AlarmManager.cancel removes any pending timer alarm.
     */
    private void handleCloseAfterPlay() {
        hideTimerView();
        AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent();
        intent.setAction(ALARM_SCHEDULE_ACTION);
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarm.cancel(pi);
    }

    /**
     * Only closes the panel; any alarm already scheduled stays in place.
     */
    private void handleTimerCancel() {
        hideTimerView();
    }

    private void handleNewsShadowClick() {
        mLayoutNews.setVisibility(View.GONE);
    }

    /**
     * The panel is made visible before updateNewsData is called, because that method refills rows
     * only while the panel is visible.
     */
    private void handleShowNewsClick() {
        mLayoutNews.setVisibility(View.VISIBLE);
        updateNewsData();
    }

    /**
     * Only userInfo is checked here, not isLogin. With no current play item nothing is added, as
     * the share path opens nothing.
     */
    private void addToCollection() {
        if (DeepVoiceConfig.userInfo == null) {
            LoginUtil.login(this);
        } else if (PlayerItemManager.getInstance().getCurrentPlayItem() != null) {
            long selectedId = PlayerItemManager.getInstance().getCurrentPlayItem().getSelectedForm().id;
            addCollection(selectedId);
            hideMoreSettingView();
        }

    }

    /**
     * Id 0 is rejected locally with a toast. Server codes 0 and 2 both count as success and post
     * AddFavoriteEvent; any other code, null data or a network error shows the failure toast.
     */
    private void addCollection(long selectedId) {
        if (selectedId == 0) {
            ToastUtils.showToastOnce("添加失败");
        } else {
            ILoadResponse response = new ILoadResponse() {
                @Override
                public void setResponse(Object data) {
                    if (data != null && data instanceof BookingEntityInfo) {
                        // code 0 或 2 视为添加成功
                        if (((BookingEntityInfo)data).code == 0 || ((BookingEntityInfo)data).code == 2 ){
                            ToastUtils.showToastOnce("添加成功");
                            EventBus.getDefault().post(new AddFavoriteEvent());
                        }else {//其他为错误
                            ToastUtils.showToastOnce("添加失败");
                        }

                    } else {//数据为空或者 其他为错误
                        ToastUtils.showToastOnce("添加失败");
                    }
                }

                @Override
                public void setErrorResp() {
                    ToastUtils.showToastOnce("添加失败");
                }
            };
            LoadPresent present = new LoadPresent(response);
            BookingPostRequest request = new BookingPostRequest(selectedId, DeepVoiceConfig.userInfo.id);
            present.loadData(request, BookingEntityInfo.class, false, 1);
        }

    }

    /**
     * Closes at most one panel per press, checking speed, more settings, speaker, timer and share
     * in that order. The play-list panel is not in this chain, so back with only that panel open
     * moves the task to the back.
     */
    @Override
    public void onBackPressed() {
        if (mLayoutSpeed.getVisibility() == View.VISIBLE) {//优先关闭内层
            mLayoutSpeed.setVisibility(View.GONE);
        } else if (mLayoutMoreSetting.getVisibility() == View.VISIBLE) {
            hideMoreSettingView();
        } else if (mLayoutSelectSpeaker.getVisibility() == View.VISIBLE) {
            hideSelectSpeakerView();
        } else if (mLayoutTimer.getVisibility() == View.VISIBLE) {
            hideTimerView();
        }else if (sharePage.getVisibility() == View.VISIBLE){
            sharePage.setVisibility(View.GONE);
        } else {
            moveTaskToBack(true);
        }
    }

    /**
     * 处理关注事件
     */
    private void handleFollowClick() {
        // isFollowed picks the action; the icon and the flag change only when the chosen request
        // answers.
        if (isFollowed) {//取消关注
            removeFollow();
        } else {
            //添加关注
            addFollow();

        }
    }

    @Override
    protected void onNewIntent(Intent intent) {//在 activity 未被销毁时，跳转到此activity,会进入此方法
        super.onNewIntent(intent);
    }

    public void changeFragment(int index) {
    }

    /**
     * Shows the current article's title when there is one, then syncs the cover with the service:
     * it spins while PLAYING and pauses in any other state.
     */
    public void updateTitleToArticleTitle() {
        ArticleInfo articleInfo = PlayerItemManager.getInstance().getCurrentPlayItem();
        if (articleInfo != null && articleInfo.getSelectedForm() != null) {
            SelectedForm selectedForm = articleInfo.getSelectedForm();
            mTvTitleBarTitle.setText(selectedForm.title);
        }
        if (PlayerServiceDamon.getInstance().getService().getPlayerState() == DeepVoiceRefactorMediaPlayer.PlayerState.PLAYING) {
            rotateByZ(mImgBg);
        } else {
            pauseAnimator();
        }
    }

    /**
     * Resets the title to the fixed default text and stops the cover spin.
     */
    public void updateTitleToDefault() {
        mTvTitleBarTitle.setText("文章");
        pauseAnimator();
    }

    public void updateTitleAlpha(float alpha) {
        mTvTitleBarTitle.setAlpha(alpha);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a Context that is not an
     * Activity, such as a service.
     */
    public static void startPlayerNewActivity(Context from) {
        Intent intent = new Intent(from, PlayerNewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        from.startActivity(intent);
    }

    /**
     * Unregisters both EventBus and the play-list listener that onCreate and initNewsListView
     * registered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusUtil.unResgisterEventBus(this);
        PlayerUIDataListManager.getInstance().removeDataChangeListener(this);
    }

    /**
     * PLAYING shows ic_play_small and spins the cover; every other state shows ic_pause_small and
     * pauses the spin.
     */
    public void onEventMainThread(DeepVoicePlayerStateEvent event) {
        DeepVoiceRefactorMediaPlayer.PlayerState playerState = event.playerState;
        if (playerState == DeepVoiceRefactorMediaPlayer.PlayerState.PLAYING) {
            mImgPlay.setImageResource(R.drawable.ic_play_small);
            rotateByZ(mImgBg);
        } else {
            mImgPlay.setImageResource(R.drawable.ic_pause_small);
            pauseAnimator();
        }
    }

    /**
     * Resets every row to 0 and records the last row whose article equals the event's article,
     * which then becomes 1. If no row matches, all rows stay 0; a null article leaves the list
     * unchanged.
     */
    public void onEventMainThread(UpdatePlayingItemUIEvent event) {
        XLLog.d(TAG, "UpdatePlayingItemUIEvent event");
        ArticleInfo articleInfo = event.articleInfo;
        if (articleInfo != null) {
            int index = -1;
            for (int i = 0; i < mDatas.size(); i++) {
                if (mDatas.get(i).articleInfo.equals(articleInfo)) {
                    index = i;
                }
                mDatas.get(i).playState = 0;
            }
            if (index >= 0) {
                mDatas.get(index).playState = 1;
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only the STOP status switches the icon; other statuses leave it as it is.
     */
    public void onEventMainThread(PlayerStopEvent event) {
        if(event.playerStatus == PlayerStopEvent.PlayerStatus.STOP){
            mImgPlay.setImageResource(R.drawable.ic_pause_small);
        }
    }

    /**
     * Refreshes the rows, which does nothing while the play-list panel is hidden.
     */
    @Override
    public void onDataChange() {
        updateNewsData();
    }

    /**
     * A paused animator is resumed, so the image continues from its current angle. Otherwise any
     * running animator is cancelled and replaced by a linear 0 to 360 degree spin lasting 20 × 300
     * = 6000 ms per turn. isPaused, pause and resume need API 19, hence the KITKAT annotation.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void rotateByZ(View view) {
        if (mAnimator != null) {
            if (mAnimator.isPaused()) {
                mAnimator.resume();
                return;
            } else {
                mAnimator.cancel();
            }
        }
        mAnimator = ObjectAnimator.ofFloat(view, "rotation", new float[]{0.0F, 360.0F});
        mAnimator.setRepeatMode(ValueAnimator.INFINITE);
        // An INFINITE repeat count keeps the image spinning until paused.
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.setDuration(20 * 300);
        mAnimator.start();
    }

    /**
     * Does nothing before the first rotateByZ call, because mAnimator is still null.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void pauseAnimator() {
        if (mAnimator != null) {
            mAnimator.pause();
        }
    }
    /**
     * Marks the start of this page for analytics; onPause ends it with the same page name, so the
     * two calls must stay paired.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("PlayerNewActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("PlayerNewActivity");
    }
}
