/*
 * Drives the full-screen player page for news audio: it sets up a two-page pager (article text and
 * play list), a bottom control bar, and overlays for more settings, speaker choice, sleep timer
 * and sharing. Every click is routed through one onClick switch to small handlers that toggle
 * overlay visibility or act on the shared playback state held by PlayerItemManager,
 * PlayListManager and the player service. Moving to the previous or next item changes the
 * play-list index first, then plays the local audio file or downloads it in the background and
 * plays it on the UI thread. Locked articles swap the control bar for an unlock bar. Unlocking
 * fetches the user's balance, then shows either a recharge dialog or a pay dialog whose
 * confirmation posts an order. Player status events from EventBus keep the play button image in
 * step with the service.
 */
package com.cyvolio.deepvoice.ui.play;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvolio.deepvoice.R;
import com.cyvolio.deepvoice.bean.ArticleInfo;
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
import com.cyvolio.deepvoice.event.GotoLoginEvent;
import com.cyvolio.deepvoice.event.PlayerStatusEvent;
import com.cyvolio.deepvoice.event.PlayerStopEvent;
import com.cyvolio.deepvoice.mediaPlayer.DeepVoiceMediaPlayerService;
import com.cyvolio.deepvoice.mediaPlayer.DeepVoiceRefactorMediaPlayer;
import com.cyvolio.deepvoice.mediaPlayer.PlayListManager;
import com.cyvolio.deepvoice.mediaPlayer.PlayerImpl;
import com.cyvolio.deepvoice.mediaPlayer.PlayerServiceDamon;
import com.cyvolio.deepvoice.net.api.OrderPostRequest;
import com.cyvolio.deepvoice.net.api.UserInfoGetRequest;
import com.cyvolio.deepvoice.net.load.ILoadResponse;
import com.cyvolio.deepvoice.net.load.LoadPresent;
import com.cyvolio.deepvoice.ui.recharge.RechargeActivity;
import com.cyvolio.deepvoice.utils.FileUtil;
import com.cyvolio.deepvoice.utils.SDKUtil;
import com.cyvolio.deepvoice.utils.SharedPrefsUtil;
import com.cyvolio.deepvoice.utils.ToastUtils;
import com.cyvolio.deepvoice.utils.XLLog;
import com.cyvolio.deepvoice.wxapi.WXBiz;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 听新闻播放页面
 * 列表
 * 操作
 * 倍速
 * 上一首 播放（暂停）下一首 视图通过状态更新
 */
public class ListenNewsActivity extends AiActivity implements View.OnClickListener {
    private static final String TAG = ListenNewsActivity.class.getSimpleName();

    private RelativeLayout mLayoutTitleBar;
    private ImageView mImgBack;
    private ImageView mImgTitleLeft;
    private ImageView mImgTitleRight;
    private TextView mTvTitleBarTitle;

    private ImageView mImgSpeakerOneHeader;
    private ImageView mImgSpeakerTwoHeader;
    private LinearLayout mLayoutSpeakerCancel;

    /**
     * Holds exactly the two pager pages in index order: the article fragment at
     * ARTICLE_FRAGMENT_INDEX and the list fragment at LIST_FRAGMENT_INDEX, so the adapter and the
     * indicators depend on this order.
     */
    private List<Fragment> mFragments = new ArrayList<Fragment>();
    private ViewPager mViewPager;
    private FragmentPagerAdapter mFragmentPagerAdapter;

    private LinearLayout mLayoutIndicatorBg;
    private RelativeLayout mLayoutIndicator;
    private ImageView mImgArticleIndicator;
    private ImageView mImgListIndicator;
    /**
     * Pager positions shared with the fragments and with changeFragment; they must match the order
     * in which initViewPager adds pages to mFragments.
     */
    public static final int ARTICLE_FRAGMENT_INDEX = 0;
    public static final int LIST_FRAGMENT_INDEX = 1;

    private LinearLayout mLayoutPlayerController;

    private ImageView mImgSpeed;
    private ImageView mImgLast;
    private ImageView mImgPlay;
    private ImageView mImgNext;
    private ImageView mImgMoreSetting;

    private RelativeLayout mLayoutUnlock;
    private RelativeLayout mLayoutUnLockBtn;
    private TextView mTvPrice;

    private RelativeLayout mLayoutMoreSetting;
    private RelativeLayout mLayoutMoreSettingShadow;
    private RelativeLayout mLayoutSpeaker;
    private RelativeLayout mLayoutTimerItem;

    private RelativeLayout mLayoutSelectSpeaker;
    private RelativeLayout mLayoutSelectSpeakerShadow;
    private ImageView mImgSpeakerOneSelect;
    private ImageView mImgSpeakerTwoSelect;

    private RelativeLayout mLayoutTimerShadow;
    private RelativeLayout mLayoutTimer;
    private LinearLayout mLayout30Timer;
    private LinearLayout mLayout60Timer;
    private LinearLayout mLayout90Timer;
    private LinearLayout mLayoutTimerCancel;
    private LinearLayout mLayoutCloseAfterPlay;

    /**
     * Fetched once in onCreate from PlayerServiceDamon and may be null; the speed handler checks
     * for null, while playItem fetches the service again on each call.
     */
    private DeepVoiceMediaPlayerService mService;

    /**
     * At most one pay dialog exists at a time, because showPayDialog dismisses and drops any
     * earlier one before building a new one.
     */
    private ConfirmDialog mPayDialog;

    /**
     * Kept the same way as mPayDialog, one recharge dialog at a time.
     */
    private ConfirmDialog mRechargeDialog;
    private View sharePage;
    private TextView sharePersonTv,sharefriendsTv;
    private ImageView sharePersonImg,sharefriendsImg;
    private View shareCancel;
    private RelativeLayout shareShadowLayout;
    /**
     * Base of the shared link; the current item's numeric id is appended to it by both share
     * buttons.
     */
    public String shareUrl = "http://deepvoice.example/#share/";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The service is read before initView so that the handlers wired up there can use it from
        // the first click.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listennews);
        mService = PlayerServiceDamon.getInstance().getService();
        initView();
    }

    /**
     * Each init step only looks up its own views and wires listeners, except initViewPager, whose
     * page listener later touches the indicator images set up by initIndicator. That is safe only
     * because page events arrive after both steps have run.
     */
    private void initView() {
        initTitleBarView();
        initViewPager();
        initIndicator();
        initPlayerController();
        initUnlockView();
        initMoreSettingView();
        initSelectSpeakerView();
        initTimerView();
        initSharePage();
    }

    /**
     * The share overlay starts hidden. The shadow, the cancel button and both share targets are
     * bound to this activity's onClick, and the icon and the text of each target behave the same.
     */
    private void initSharePage() {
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

    /**
     * The title text is made visible but fully transparent, so the page content can fade it in
     * later through updateTitleAlpha.
     */
    private void initTitleBarView() {
        mLayoutTitleBar = (RelativeLayout) findViewById(R.id.listen_news_title);
        mImgBack = (ImageView) findViewById(R.id.img_back);
        mImgBack.setOnClickListener(this);

        mTvTitleBarTitle = (TextView) findViewById(R.id.tv_titlebar_title);
        mTvTitleBarTitle.setVisibility(View.VISIBLE);
        mTvTitleBarTitle.setAlpha(0);

        mImgTitleLeft = (ImageView) findViewById(R.id.img_titlebar_left);
        mImgTitleLeft.setOnClickListener(this);
        mImgTitleLeft.setVisibility(View.VISIBLE);

        mImgTitleRight = (ImageView) findViewById(R.id.img_titlebar_right);
        mImgTitleRight.setOnClickListener(this);
        mImgTitleRight.setVisibility(View.VISIBLE);
    }

    /**
     * The adapter serves the fixed fragment list. The page listener moves the selected state
     * between the two indicator images, so swipes and indicator taps stay in sync.
     */
    private void initViewPager() {
        mFragments.add(ListenNewsFragment.newInstance());
        mFragments.add(NewsListFragment.newInstance());

        mViewPager = (ViewPager) findViewById(R.id.vp_listen_news);
        mFragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public int getCount() {
                return mFragments.size();
            }
        };
        mViewPager.setAdapter(mFragmentPagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (position == ARTICLE_FRAGMENT_INDEX) {
                    mImgListIndicator.setSelected(false);
                    mImgArticleIndicator.setSelected(true);
                } else if (position == LIST_FRAGMENT_INDEX) {
                    mImgListIndicator.setSelected(true);
                    mImgArticleIndicator.setSelected(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * The article indicator starts selected because the pager opens on page 0. Tapping either
     * image is handled as changeFragment with its index.
     */
    private void initIndicator() {
        mLayoutIndicatorBg = (LinearLayout) findViewById(R.id.layout_indicator_shdow);
        mLayoutIndicator = (RelativeLayout) findViewById(R.id.layout_indicator);
        mImgArticleIndicator = (ImageView) findViewById(R.id.img_article_indicator);
        mImgArticleIndicator.setOnClickListener(this);
        mImgArticleIndicator.setSelected(true);
        mImgListIndicator = (ImageView) findViewById(R.id.img_list_indicator);
        mImgListIndicator.setOnClickListener(this);
    }

    private void initPlayerController() {
        mLayoutPlayerController = (LinearLayout) findViewById(R.id.layout_playercontroller);
        mImgSpeed = (ImageView) findViewById(R.id.img_speed);
        mImgSpeed.setOnClickListener(this);
        mImgLast = (ImageView) findViewById(R.id.img_last);
        mImgLast.setOnClickListener(this);
        mImgPlay = (ImageView) findViewById(R.id.img_play);
        mImgPlay.setOnClickListener(this);
        mImgNext = (ImageView) findViewById(R.id.img_next);
        mImgNext.setOnClickListener(this);
        mImgMoreSetting = (ImageView) findViewById(R.id.img_moresetting);
        mImgMoreSetting.setOnClickListener(this);
    }

    /**
     * The unlock bar starts INVISIBLE, so it still takes up layout space. Later,
     * showBottomPayTipView and hideBottomPayTipView switch it between VISIBLE and GONE.
     */
    private void initUnlockView() {
        mLayoutUnlock = (RelativeLayout) findViewById(R.id.layout_payunlock_tips);
        mLayoutUnlock.setVisibility(View.INVISIBLE);
        mTvPrice = (TextView) findViewById(R.id.tv_payunlock_price);
        mLayoutUnLockBtn = (RelativeLayout) findViewById(R.id.layout_unlockbtn);
        mLayoutUnLockBtn.setOnClickListener(this);
    }

    private void initMoreSettingView() {
        mLayoutMoreSetting = (RelativeLayout) findViewById(R.id.layout_more);
        mLayoutMoreSettingShadow = (RelativeLayout) findViewById(R.id.layout_moresetting_shadow);
        mLayoutMoreSettingShadow.setOnClickListener(this);

        mLayoutSpeaker = (RelativeLayout) findViewById(R.id.layout_more_speaker);
        mLayoutSpeaker.setOnClickListener(this);
        mLayoutTimerItem = (RelativeLayout) findViewById(R.id.layout_more_timeclose);
        mLayoutTimerItem.setOnClickListener(this);

        mLayoutMoreSetting.setVisibility(View.GONE);
    }

    /**
     * The stored speaker decides which tick is shown: an id of 0 marks the first speaker, and any
     * other id marks the second, matching the ids 0L and 1L written by the two speaker handlers.
     */
    private void initSelectSpeakerView() {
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
        SpeakerInfo speakerInfo = SharedPrefsUtil.getSpeakerInfo();
        if (speakerInfo.id == 0) {
            mImgSpeakerOneSelect.setVisibility(View.VISIBLE);
            mImgSpeakerTwoSelect.setVisibility(View.GONE);
        } else {
            mImgSpeakerOneSelect.setVisibility(View.GONE);
            mImgSpeakerTwoSelect.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Wires the timer overlay. Three rows set a 30, 60 or 90 minute stop alarm, and the remaining
     * row cancels any alarm already set.
     */
    private void initTimerView() {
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
    }

    @Override
    public void onClick(View v) {
        // Single dispatcher for every view that registered this activity as its listener. Ids with
        // no case are ignored.
        switch (v.getId()) {
            case R.id.img_back:
                handleBackClick();
                break;

            case R.id.img_play:
                handlePlayClick();
                break;
            case R.id.layout_unlockbtn:
                handleUnLockBtnClick();
                break;
            case R.id.img_next:
                handleNextClick();
                break;
            case R.id.layout_moresetting_shadow:
                handleSettingShadowClick();
                break;
            case R.id.img_speed:
                handleSpeedClick();
                break;
            case R.id.layout_more_speaker:
                handleSelectSpeakerClick();
                break;
            case R.id.layout_more_timeclose:
                handleTimeCloseClick();
                break;
            case R.id.img_last:
                handleLastClick();
                break;
            case R.id.img_moresetting:
                handleMoreClick();
                break;
            case R.id.share_shadow_layout:
                sharePage.setVisibility(View.GONE);
                break;
            case R.id.share_person_img:
            case R.id.share_person_tv:
                // The share page only becomes visible through handleShareClick, which requires a
                // current play item, so the item read here is present whenever this button can be
                // tapped.
                Long id = PlayerItemManager.getInstance().getCurrentPlayItem().getSelectedForm().id;
                String title = PlayerItemManager.getInstance().getCurrentPlayItem().getSelectedForm().title;
                String desp = PlayerItemManager.getInstance().getCurrentPlayItem().getSelectedForm().description;
                // Builds the link from shareUrl plus the item id, with the item's title and
                // description. The last argument is 0 for this target and 1 for the friends target
                // below.
                WXBiz.getInstance().sharePage(shareUrl + id, title, desp, 0);
                break;
            case R.id.share_friends_img:
            case R.id.share_friends_tv:
                Long itemId = PlayerItemManager.getInstance().getCurrentPlayItem().getSelectedForm().id;
                String itemTitle = PlayerItemManager.getInstance().getCurrentPlayItem().getSelectedForm().title;
                String itemDesp = PlayerItemManager.getInstance().getCurrentPlayItem().getSelectedForm().description;
                WXBiz.getInstance().sharePage(shareUrl + itemId, itemTitle, itemDesp, 1);
                break;
            case R.id.share_cancel:
                sharePage.setVisibility(View.GONE);
                break;
            case R.id.layout_selectspeaker_shadow:
                handleSpeakerShadow();
                break;
            case R.id.img_xiaoxun:
                handleLinzhilinClick();
                break;
            case R.id.img_xiaoling:
                handleYangmiClick();
                break;
            case R.id.layout_speaker_cancel:
                handleSpeakerCancelClick();
                break;


            case R.id.layout_timer_shadow:
                handleTimerShadowClick();
                break;
            case R.id.layout_30timer:
                // Each timer row passes its delay in minutes; handleTimerCountClick converts it to
                // milliseconds.
                handleTimerCountClick(30);
                break;
            case R.id.layout_60timer:
                handleTimerCountClick(60);
                break;
            case R.id.layout_90timer:
                handleTimerCountClick(90);
                break;

            case R.id.layout_closeafterplay:
                handleCloseAfterPlay();
                break;

            case R.id.img_titlebar_left:
                handleListClick();
                break;

            case R.id.img_article_indicator:
                changeFragment(ARTICLE_FRAGMENT_INDEX);
                break;
            case R.id.img_list_indicator:
                changeFragment(LIST_FRAGMENT_INDEX);
                break;

            case R.id.img_titlebar_right:
                handleShareClick();
                break;
        }
    }

    /**
     * 标题返回时，只是把任务移到后台
     */
    private void handleBackClick() {
        // Returns the whole task to the background instead of finishing the activity, so this page
        // is still there when the task is brought back.
        this.moveTaskToBack(true);
    }


    private void handleListClick() {
        mViewPager.setCurrentItem(LIST_FRAGMENT_INDEX, true);
    }

    /**
     * Shares only when something is playing; with no current item the tap does nothing.
     */
    private void handleShareClick() {
        if (PlayerItemManager.getInstance().getCurrentPlayItem() != null) {
            sharePage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 点击倍数 切换 播放倍数
     * 把设置的播放倍速存储起来
     * 在播放前取设
     */
    private void handleSpeedClick() {
        // Below Android 6.0 (API 23) the speed is never changed and only a notice is shown.
        if(SDKUtil.getSDKVersion() < Build.VERSION_CODES.M){
            ToastUtils.showToastOnce("暂不支持android6.0以下系统切换播放速度");
        }else{
            // In the IDLE state the tap is ignored. If mService is null, the stored speed still
            // cycles but no service is told to apply it.
            if(mService !=null && mService.getPlayerState() == DeepVoiceRefactorMediaPlayer.PlayerState.IDLE){
                //闲置状态下不切换
            }else{
                // Cycles the stored speed 1.0 → 1.5 → 2.0 → 1.0 and updates the icon. For example,
                // a stored 1.5 becomes 2.0 with the 2x icon. A stored value other than these three
                // is written back unchanged and the icon is left as it is.
                float currentSpeed = SharedPrefsUtil.getPlaySpeed();
                if(currentSpeed == 1.0F){
                    currentSpeed = 1.5F;
                    mImgSpeed.setImageResource(R.drawable.ic_15x);
                }else if(currentSpeed == 1.5F){
                    currentSpeed = 2.0F;
                    mImgSpeed.setImageResource(R.drawable.ic_2x);
                }else if(currentSpeed == 2.0F){
                    currentSpeed = 1.0F;
                    mImgSpeed.setImageResource(R.drawable.ic_1x);
                }

                // The new speed is saved before changeSpeed is called, so the service has the
                // updated setting in storage when it is told to apply it.
                SharedPrefsUtil.putPlaySpeed(currentSpeed);
                if(mService !=null){
                    mService.changeSpeed();
                }
            }
        }

    }

    /**
     * 上一首先播放
     */
    private void handleLastClick() {
        // Index 0 or lower means there is no previous item. For example, at index 3 the item at
        // index 2 is played, either from the local file or after downloading it.
        int currentPlayIndex = PlayListManager.getInstance().getCurrentPlayIndex();
        if(currentPlayIndex<=0){
            ToastUtils.showToastOnce("已经是第一个了");
        }else{
            final ArticleInfo item = PlayListManager.getInstance().getItem(currentPlayIndex-1);
            if(item!=null){
                // The shared index is moved before playback starts, so it already points at the
                // new item while any download is still running. A null item leaves the index
                // unchanged.
                PlayListManager.getInstance().setCurrentPlayIndex(currentPlayIndex-1);
                // A local copy is looked up by the item's title under the data directory, the same
                // path that downloadFile writes to.
                String fileDirLocalPath = AppConfig.getDataPath() + item.getSelectedForm().title;
                if(FileUtil.isFileExist(fileDirLocalPath)){
                    // A fresh ArticleInfo that carries only the selected form is what gets played.
                    ArticleInfo articleInfo = new ArticleInfo();
                    articleInfo.setSelectedForm(item.getSelectedForm());
                    playItem(articleInfo);
                }else {
                    downloadFile(item.getSelectedForm());
                }
            }
        }
    }


    /**
     * Downloads the item's audio into the data directory on a background executor, then plays it
     * on the UI thread. A title that would resolve outside the data directory is logged and
     * skipped before any work is queued.
     */
    private void downloadFile(final SelectedForm item) {
        final String fileDirLocalPath = AppConfig.getDataPath()+ item.title;
        if (!isInsideDataPath(item.title)) {
            XLLog.d(TAG, "invalid file name: " + item.title);
            return;
        }
        AppConfig.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Blocks the worker thread until the file has been written. Any exception is
                    // printed and the post below is skipped, so nothing is played.
                    FileUtil.downLoadFromUrl(item.file_id_url,item.title,fileDirLocalPath);
                    AppConfig.postOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ArticleInfo articleInfo = new ArticleInfo();
                            articleInfo.setSelectedForm(item);
                            playItem(articleInfo);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Checks that dataPath + name still resolves inside the data directory. Both sides are
     * canonicalised, so "." and ".." segments and links are resolved first. For example, with a
     * data path "/d/app/", the base becomes "/d/app/" and the name "../x" resolves to "/d/x", so
     * the method returns false. A null name or an IOException during resolution also gives false.
     */
    private static boolean isInsideDataPath(String name) {
        if (name == null) {
            return false;
        }
        try {
            String dataPath = AppConfig.getDataPath();
            String target = new File(dataPath + name).getCanonicalPath();
            // Appending "_" and taking the parent gives the directory that names are joined into,
            // whether or not the data path ends in a separator.
            String base = new File(dataPath + "_").getAbsoluteFile().getParentFile().getCanonicalPath();
            // The trailing separator stops a sibling such as "/d/appX" from passing the prefix
            // check for "/d/app".
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return target.startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * A null item is ignored. Otherwise the service starts it and the pager jumps to the article
     * page.
     */
    private void playItem(ArticleInfo articleInfo) {

        if (articleInfo != null) {
            PlayerServiceDamon.getInstance().getService().playWithPos(articleInfo);
            changeFragment(ARTICLE_FRAGMENT_INDEX);
        }
    }

    /**
     * 所有的状态判断都是与播放器状态通过都需要绑定状态
     * 这边只简单切图
     */
    private void handlePlayClick() {
        // Only PLAYING and PAUSE are acted on; any other state leaves the player and the icon
        // unchanged. mService is used without a null check here.
        DeepVoiceRefactorMediaPlayer.PlayerState playerState = mService.getPlayerState();
        if (playerState == DeepVoiceRefactorMediaPlayer.PlayerState.PLAYING) {
            mService.pause();
            mImgPlay.setImageResource(R.drawable.ic_pause);
        } else if (playerState == DeepVoiceRefactorMediaPlayer.PlayerState.PAUSE) {
            mService.resume();
            mImgPlay.setImageResource(R.drawable.ic_play);
        }
    }

    private void handleNextClick() {
        // There is no next item when the index is already at size − 1 or beyond. For example, with
        // 5 items and index 4, 4 >= 4 shows the "last one" notice, and an empty list (size 0)
        // compares against −1 and shows it too.
        int currentPlayIndex = PlayListManager.getInstance().getCurrentPlayIndex();
        if(currentPlayIndex>=PlayListManager.getInstance().size()-1){
            ToastUtils.showToastOnce("已经是最后一个了");
        }else{
            final ArticleInfo item = PlayListManager.getInstance().getItem(currentPlayIndex+1);
            if(item!=null){
                // As in handleLastClick, the index moves first, and then the item is played
                // locally or downloaded.
                PlayListManager.getInstance().setCurrentPlayIndex(currentPlayIndex+1);
                String fileDirLocalPath = AppConfig.getDataPath() + item.getSelectedForm().title;
                if(FileUtil.isFileExist(fileDirLocalPath)){
                    ArticleInfo articleInfo = new ArticleInfo();
                    articleInfo.setSelectedForm(item.getSelectedForm());
                    playItem(articleInfo);

                }else {
                    downloadFile(item.getSelectedForm());
                }
            }
        }
    }


    private void handleMoreClick() {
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

    /**
     * Unlocking is a chain of steps: the user info is fetched first, then the balance decides
     * between the recharge dialog and the pay dialog, and the pay dialog's confirmation calls
     * pay().
     */
    private void handleUnLockBtnClick() {

        LoadPresent loadPresent = new LoadPresent<>(new ILoadResponse() {
            @Override
            public void setResponse(Object object) {
                if (object instanceof UserEntityInfo) {
                    UserEntityInfo userEntityInfo = (UserEntityInfo) object;
                    if (userEntityInfo.data instanceof UserInfo) {
                        // Recharge is needed only when the price is positive and larger than the
                        // balance. For example, a balance of 3.0 and a price of 5.0 opens the
                        // recharge dialog, while a price of 0 opens the pay dialog even with a
                        // balance of 0.
                        double reaminBalance = userEntityInfo.data.balance;
                        double price = PlayerItemManager.getInstance().getCurrentPlayItem().getSelectedForm().price;
                        if (reaminBalance < price && price > 0d) {
                            showNotEnoughBalanceDialog();
                        } else {
                            showPayDialog();
                        }

                    }
                }
            }

            @Override
            public void setErrorResp() {

            }
        });

        // The request is sent only when a user object exists and the login flag is set; otherwise
        // a login prompt is raised.
        if(DeepVoiceConfig.userInfo!=null && DeepVoiceConfig.isLogin){
            UserInfoGetRequest request = new UserInfoGetRequest(DeepVoiceConfig.userInfo.id);
            loadPresent.loadData(request, UserEntityInfo.class, false, 1);
        }else {
            gotoLogin();
        }
    }




    private void showNotEnoughBalanceDialog() {

        // Any earlier recharge dialog is closed and dropped so that two never stack up.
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

                recharge();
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

    private void showPayDialog() {
        if (mPayDialog != null) {
            mPayDialog.dismiss();
            mPayDialog = null;
        }

        // The price is shown with two decimals, so a price of 2.5 reads as 2.50 in the
        // confirmation text.
        mPayDialog = new ConfirmDialog(this);
        String forStr = "确认花费%.2f书叶解锁文章";
        double price = PlayerItemManager.getInstance().getCurrentPlayItem().getSelectedForm().price;
        mPayDialog.setContent(String.format(forStr, price));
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
     * Posts an order for the current item. A response with a non-empty order id marks the item
     * paid in memory and starts it through PlayerImpl, while an empty id shows a failure notice.
     */
    private void pay() {
        LoadPresent loadPresent = new LoadPresent<>(new ILoadResponse() {
            @Override
            public void setResponse(Object object) {
                XLLog.d(TAG,"pay result");
                if (object instanceof OrderPostEntityInfo) {
                    OrderPostEntityInfo orderPostEntityInfo = (OrderPostEntityInfo) object;
                    // Assumes that an OrderPostEntityInfo response always carries a data object.
                    String orderId = orderPostEntityInfo.data.order_id;
                    if (TextUtils.isEmpty(orderId)) {
                        ToastUtils.showToastOnce("支付失败");
                    } else {
                        ArticleInfo articleInfo = PlayerItemManager.getInstance().getCurrentPlayItem();
                        articleInfo.getSelectedForm().payed = true;
                        PlayerImpl.getInstance().play(articleInfo.getSelectedForm());
                    }
                }
            }

            @Override
            public void setErrorResp() {
                XLLog.d(TAG,"pay result error");
            }
        });

        if(DeepVoiceConfig.userInfo!=null && DeepVoiceConfig.isLogin){
            // The order is sent only when page 0 holds the article fragment and there is a current
            // item; if either check fails, nothing is sent and nothing is shown.
            if(mFragments.get(ARTICLE_FRAGMENT_INDEX)!=null && mFragments.get(ARTICLE_FRAGMENT_INDEX) instanceof ListenNewsFragment){
                ArticleInfo playListItem = PlayerItemManager.getInstance().getCurrentPlayItem();
                if(playListItem!=null){
                    OrderPostRequest orderPostRequest = new OrderPostRequest(genearteOrderPostRequestParam(playListItem.getSelectedForm()));
                    loadPresent.loadData(orderPostRequest, OrderPostEntityInfo.class, false, 1);
                }
            }
        }else {
            gotoLogin();
        }

    }

    /**
     * Builds a single-unit order for the item at its listed price, paid from the balance channel.
     * DeepVoiceConfig.userInfo must be non-null, which pay() checks before calling this.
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

    /**
     * 调充值中心服务
     */
    private void recharge() {
        Intent intent = new Intent(this, RechargeActivity.class);
        startActivity(intent);
    }

    /**
     * 调登陆页
     */
    private void gotoLogin() {
        // Login itself is handled by whatever subscribes to GotoLoginEvent; this page only posts
        // the event and shows a notice.
        ToastUtils.showToastOnce("请先登录");
        EventBus.getDefault().post(new GotoLoginEvent());
    }

    /**
     * The more-settings sheet is closed first so that only one overlay is visible at a time.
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
     * Stores speaker id 0, the value that initSelectSpeakerView maps to the first tick, and moves
     * the tick to match.
     */
    private void handleLinzhilinClick() {
        SharedPrefsUtil.putSpeakerInfo("linzhilin", 0L);
        mImgSpeakerOneSelect.setVisibility(View.VISIBLE);
        mImgSpeakerTwoSelect.setVisibility(View.GONE);
    }

    /**
     * Stores speaker id 1, so that the next initSelectSpeakerView shows the second tick.
     */
    private void handleYangmiClick() {
        SharedPrefsUtil.putSpeakerInfo("yangmi", 1L);
        mImgSpeakerOneSelect.setVisibility(View.GONE);
        mImgSpeakerTwoSelect.setVisibility(View.VISIBLE);
    }

    private void handleSpeakerCancelClick() {
        hideSelectSpeakerView();
    }


    private void handleTimerShadowClick() {
        hideTimerView();
    }

    /**
     * Hides the more-settings sheet again, so calling this directly also leaves only the timer
     * overlay visible.
     */
    private void showTimerView() {
        hideMoreSettingView();
        mLayoutTimer.setVisibility(View.VISIBLE);
    }

    private void hideTimerView() {
        mLayoutTimer.setVisibility(View.GONE);
    }

    /**
     * @param count 单位 分钟
     */
    private void handleTimerCountClick(int count) {
        // Closes the timer overlay, then schedules a one-shot broadcast with ALARM_SCHEDULE_ACTION
        // on the elapsed-realtime clock, which also wakes the device. The same request code and
        // action are used each time, so a new choice updates the same PendingIntent and replaces
        // any earlier alarm.
        hideTimerView();
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent intent = new Intent();
        intent.setAction(ALARM_SCHEDULE_ACTION);
        // Minutes to milliseconds in int arithmetic. For example, 30 gives 1,800,000, and the
        // largest choice, 90, gives 5,400,000, well within int range.
        long offset = count * 60 * 1000;
        PendingIntent pendingIntent = PendingIntent.getBroadcast(ListenNewsActivity.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + offset, pendingIntent);
        // Converts back to minutes for the notice: 1,800,000 / 60,000 = 30.
        ToastUtils.showToastOnce(offset / (1000 * 60) + "分钟后停止播放");
    }

    /**
     * 取消定时停止播放的闹钟
     */
    private void handleCloseAfterPlay() {
        hideTimerView();
        // Builds the same action, request code and flags as handleTimerCountClick, so the
        // PendingIntent matches the scheduled one and cancel removes that alarm. If no alarm is
        // set, nothing happens.
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent intent = new Intent();
        intent.setAction(ALARM_SCHEDULE_ACTION);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(ListenNewsActivity.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pendingIntent);
    }

    private void handleTimerCancel() {
        hideTimerView();
    }

    @Override
    public void onBackPressed() {
        // Back closes the topmost overlay in a fixed order: more settings, then speaker, then
        // timer, then share. Only when none is open does it send the task to the background, as
        // the title back button does.
        if (mLayoutMoreSetting.getVisibility() == View.VISIBLE) {
            hideMoreSettingView();
        } else if (mLayoutSelectSpeaker.getVisibility() == View.VISIBLE) {
            hideSelectSpeakerView();
        } else if (mLayoutTimer.getVisibility() == View.VISIBLE) {
            hideTimerView();
        }else if(sharePage.getVisibility() == View.VISIBLE){
            sharePage.setVisibility(View.GONE);
        }
        else {
            this.moveTaskToBack(true);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * 切换到正文页（0）或列表页
     *
     * @param index
     */
    public void changeFragment(int index) {
        // Any index other than ARTICLE_FRAGMENT_INDEX goes to the list page, and both switches are
        // animated.
        if (index == ARTICLE_FRAGMENT_INDEX) {
            mViewPager.setCurrentItem(ARTICLE_FRAGMENT_INDEX, true);
        } else {
            mViewPager.setCurrentItem(LIST_FRAGMENT_INDEX, true);
        }
    }


    /**
     * Shows the current item's title. With no item or no selected form, the previous text is kept.
     */
    public void updateTitleContent() {
        ArticleInfo playListItem = PlayerItemManager.getInstance().getCurrentPlayItem();
        if (playListItem != null && playListItem.getSelectedForm() != null) {
            SelectedForm selectedForm = playListItem.getSelectedForm();
            mTvTitleBarTitle.setText(selectedForm.title);
        }
    }

    /**
     * Sets the title's opacity, which starts at 0 after initTitleBarView.
     */
    public void updateTitleAlpha(float alpha) {
        mTvTitleBarTitle.setAlpha(alpha);
    }

    /**
     * The price is formatted with two decimals, so 1.0 reads as 1.00 in the bar. Nothing happens
     * while mTvPrice is not yet bound.
     */
    public void updateBottomPayContent(double price) {
        if (mTvPrice != null) {
            String fromatStr = "需要支付%.2f书叶";
            mTvPrice.setText(String.format(fromatStr, price));
        }
    }

    /**
     * The unlock bar takes the place of the indicator and the player controls;
     * hideBottomPayTipView reverses both changes.
     */
    public void showBottomPayTipView() {
        hidePlayerController();
        mLayoutUnlock.setVisibility(View.VISIBLE);
    }

    public void hideBottomPayTipView() {
        showPlayerController();
        mLayoutUnlock.setVisibility(View.GONE);
    }

    public void showPlayerController() {
        mLayoutIndicatorBg.setVisibility(View.VISIBLE);
        mLayoutIndicator.setVisibility(View.VISIBLE);
        mLayoutPlayerController.setVisibility(View.VISIBLE);
    }

    public void hidePlayerController() {
        mLayoutIndicatorBg.setVisibility(View.GONE);
        mLayoutIndicator.setVisibility(View.GONE);
        mLayoutPlayerController.setVisibility(View.GONE);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers start the page from a Context that is not an Activity.
     */
    public static void startListenNewsActivity(Context from) {
        Intent intent = new Intent(from, ListenNewsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        from.startActivity(intent);
    }

    /**
     * EventBus delivers this on the main thread while the activity is registered. PLAYING sets the
     * playing image, and every other status sets the paused image.
     */
    public void onEventMainThread(PlayerStatusEvent event) {
        if (event.playerStatus == PlayerStatusEvent.PlayerStatus.PLAYING) {
            mImgPlay.setImageResource(R.drawable.ic_playing);
        } else {
            mImgPlay.setImageResource(R.drawable.ic_pause);
        }
    }

    /**
     * A STOP event resets the button to the paused image; any other status on this event is
     * ignored.
     */
    public void onEventMainThread(PlayerStopEvent event) {
        if (event.playerStatus == PlayerStopEvent.PlayerStatus.STOP) {
            mImgPlay.setImageResource(R.drawable.ic_pause);
        }
    }

    /**
     * Action of the stop-timer broadcast. Scheduling and cancelling both depend on this exact
     * string to match the same alarm.
     */
    public static final String ALARM_SCHEDULE_ACTION ="schedule_an_alarm_action";
}
