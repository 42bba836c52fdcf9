/*
 * Runs the home screen: a two-page ViewPager (Find at index 0, Subscribe at index 1), a cursor
 * under the tab titles that slides between them, an avatar that opens the profile screen, and a
 * play-state indicator that opens the player. onCreate builds the pages, binds the player service
 * and starts a WeChat login; the login outcome leads to a first load in both fragments, either
 * directly or through a LoginSuccessEvent. The onEventMainThread handlers react to login, logout,
 * player-state and navigation events. Intent extras, read at creation and again in onNewIntent,
 * select a tab or open another screen after a short delay.
 */
package com.cyvolio.deepvoice;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.cyvolio.deepvoice.bean.ResultSelectedForm;
import com.cyvolio.deepvoice.bean.SelectedForm;
import com.cyvolio.deepvoice.bean.UserInfo;
import com.cyvolio.deepvoice.commonview.GifView;
import com.cyvolio.deepvoice.config.AiActivity;
import com.cyvolio.deepvoice.config.AppConfig;
import com.cyvolio.deepvoice.config.DeepVoiceConfig;
import com.cyvolio.deepvoice.event.DeepVoicePlayerStateEvent;
import com.cyvolio.deepvoice.event.GotoLoginEvent;
import com.cyvolio.deepvoice.event.GotoPlayerEvent;
import com.cyvolio.deepvoice.event.LogOutEvent;
import com.cyvolio.deepvoice.event.LoginSuccessEvent;
import com.cyvolio.deepvoice.iface.OnLoginListener;
import com.cyvolio.deepvoice.mediaPlayer.DeepVoiceRefactorMediaPlayer;
import com.cyvolio.deepvoice.mediaPlayer.PlayerImpl;
import com.cyvolio.deepvoice.mediaPlayer.PlayerServiceDamon;
import com.cyvolio.deepvoice.mediaPlayer.TipsMusicPlayer;
import com.cyvolio.deepvoice.net.api.GetArticleByIdRequest;
import com.cyvolio.deepvoice.net.load.ILoadResponse;
import com.cyvolio.deepvoice.net.load.LoadPresent;
import com.cyvolio.deepvoice.plugin.FindFragment;
import com.cyvolio.deepvoice.plugin.SubscribeFragment;
import com.cyvolio.deepvoice.ui.addfavorite.AddCollectionActivity;
import com.cyvolio.deepvoice.ui.mine.MineActivity;
import com.cyvolio.deepvoice.ui.play.PlayerItemManager;
import com.cyvolio.deepvoice.ui.play.PlayerNewActivity;
import com.cyvolio.deepvoice.ui.subscribedaccount.OfficeAccountDetailActivity;
import com.cyvolio.deepvoice.utils.ClipboardHelper;
import com.cyvolio.deepvoice.utils.RandomFileUtil;
import com.cyvolio.deepvoice.utils.ScreenUtils;
import com.cyvolio.deepvoice.utils.ToastUtils;
import com.cyvolio.deepvoice.utils.XLLog;
import com.cyvolio.deepvoice.utils.XlImageLoader;
import com.cyvolio.deepvoice.utils.stat.StatHelper;
import com.cyvolio.deepvoice.views.CirclImageView;
import com.cyvolio.deepvoice.wxapi.WXBiz;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends AiActivity implements View.OnClickListener, OnLoginListener {
    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Intent extra keys read by handleSkipActivity: the index picks the destination, and the param
     * carries an id that only cases 4 and 5 use.
     */
    private static final String SKIP_ACTIVITY_INDEX = "_skip_index";
    private static final String SKIP_ACTIVITY_PARAM = "_skip_param";

    private TextView findTv;
    private TextView subscribeTv;
    private ViewPager pager = null;
    private ImageView cursor;
    /**
     * Page that the cursor currently sits under. onPageSelected compares it with the new page to
     * choose the slide direction. It starts at 0, matching the initial page.
     */
    private int currIndex;
    /**
     * Cursor translations for tab 0 and tab 1, set in initCursorPos and used as the from and to
     * values of the TranslateAnimation.
     */
    private int one;
    private int two;
    /**
     * Page index to fragment. The adapter's getCount is the size of this map, so it must hold both
     * entries before setAdapter. The reload helpers cast entries 0 and 1 to FindFragment and
     * SubscribeFragment.
     */
    private Map<Integer, Fragment> mFragmentMap = new HashMap<Integer, Fragment>();
    /**
     * curWidth, padding and txtSize are dp values; initCursorPos converts them with dip2px.
     */
    private int curWidth = 20;
    private int mid; // 屏幕中点位置
    private int padding = 23;//dp
    private int diff; //宽度差距
    private int offset = 0;
    private int txtSize = 18;
    private CirclImageView headImg;
    private ImageView playState;
    private GifView mWaveGif;
    private Intent mServiceIntent;

    /**
     * 最后一次按返回键的时间
     */
    private long firstTime = 0;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the newest routing extras, not the ones the
        // activity was first launched with.
        setIntent(intent);
        handleSkipActivity(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page timing is paired with onPageEnd in onPause.
        MobclickAgent.onPageStart("MainActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainActivity");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findTv = (TextView) findViewById(R.id.tab_find);
        subscribeTv = (TextView) findViewById(R.id.tab_subscribe);
        pager = (ViewPager) findViewById(R.id.viewpager);
        findTv.setOnClickListener(this);
        subscribeTv.setOnClickListener(this);
        // Must run before any page change, because onPageSelected animates cursor between one and
        // two.
        initCursorPos();

        // After recreation the pager shows the tabs the fragment manager restored (the adapter's
        // tags), so those are the ones kept here and loaded.
        Fragment find = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":0");
        Fragment subscribe = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":1");
        // These exact instances are the ones that doFindRequest and doSubScribeRequest reload, so
        // they have to be the fragments the pager actually shows.
        mFragmentMap.put(0, find != null ? find : FindFragment.newInstance());
        mFragmentMap.put(1, subscribe != null ? subscribe : SubscribeFragment.newInstance());

        // With only two pages, a limit of 2 keeps both fragments' views alive while the user
        // switches tabs.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(new FragmentAdapter(getSupportFragmentManager()));
        pager.setOnPageChangeListener(pageChangeListener);
        pager.setCurrentItem(0);
        // Highlights the Find title to match the initial page 0.
        findTv.setTextColor(getResources().getColor(R.color.topbar_title_color));

        headImg = (CirclImageView) findViewById(R.id.head_img);
        playState = (ImageView) findViewById(R.id.img_play_state_icon);
        headImg.setOnClickListener(this);
        playState.setOnClickListener(this);
        mWaveGif = (GifView) findViewById(R.id.playstate_gif);
        mWaveGif.setOnClickListener(this);

        ClipboardHelper.getInstance().init();

        PlayerServiceDamon.getInstance().bindService();
        // On success the user is stored in the global config and a LoginSuccessEvent is posted;
        // its handler loads the avatar and reloads both tabs. On an auth error or a network error,
        // the tabs load with whatever user is currently stored, or with id -1 if there is none.
        WXBiz.getInstance().login(new WXBiz.OnUserInfoListener() {
            @Override
            public void onUserUpdate(UserInfo data) {
                DeepVoiceConfig.isLogin = true;
                DeepVoiceConfig.userInfo = data;
                EventBus.getDefault().post(new LoginSuccessEvent());
            }

            @Override
            public void onUserAuth(int code) {
                XLLog.i("WXBiz err code = " + code);
                doFindAndConcernRequest();
            }

            @Override
            public void onNetErr() {
                doFindAndConcernRequest();
            }
        });

        // Runs after the adapter is set, because cases 0 and 1 call pager.setCurrentItem.
        handleSkipActivity(getIntent());
    }

    /**
     * 根据屏幕宽度计算游标的初始偏移以及两个Tab对应的位置
     */
    public void initCursorPos() {
        cursor = (ImageView) findViewById(R.id.cursor);
        cursor.setScaleType(ImageView.ScaleType.MATRIX);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mid = dm.widthPixels / 2;
        // Half the gap between a two-character title (txtSize * 2 = 36 dp) and the cursor (20 dp).
        // Integer division gives (36 - 20) / 2 = 8 dp, which centres the cursor under the title.
        diff = ScreenUtils.dip2px((txtSize * 2 - curWidth) / 2);
        // Places the cursor's left edge at mid - 23 - 8 - 20 = mid - 51 dp. The left title ends
        // padding dp before the centre and is 36 dp wide, so it starts at mid - 59 dp, and the
        // cursor starts 8 dp further right.
        offset = mid - ScreenUtils.dip2px(padding) - diff - ScreenUtils.dip2px(curWidth);
        // Copies the current image matrix so the shift adds to it. This only takes effect because
        // the scale type was set to MATRIX above.
        Matrix matrix = new Matrix(cursor.getImageMatrix());

        matrix.postTranslate(offset, 0);
        cursor.setImageMatrix(matrix);
        // Animations are relative to the already-shifted view, so tab 0 is 0. For tab 1, the right
        // title starts at mid + 23 dp and its cursor at mid + 31 dp. Subtracting offset gives
        // about 82 dp on any screen width, apart from dip2px rounding.
        one = 0;
        two = mid + ScreenUtils.dip2px(padding) + diff - offset;
    }


    /**
     * A missing index extra defaults to 0, so the Find tab is shown. A paramId of 0 means no id,
     * and cases 4 and 5 then do nothing. Cases 2 to 5 wait 500 ms on the UI thread before they
     * launch.
     */
    private void handleSkipActivity(Intent intent) {
        if (intent != null) {
            final int index = intent.getIntExtra(SKIP_ACTIVITY_INDEX, 0);
            final long paramId = intent.getLongExtra(SKIP_ACTIVITY_PARAM, 0);

            switch (index) {
                case 0: // 书摘列表
                    pager.setCurrentItem(0);
                    break;
                case 1: // 订阅号
                    pager.setCurrentItem(1);
                    break;
                case 2: // 我的--可能已经登录
                    AppConfig.postDelayOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MineActivity.startActivity(MainActivity.this);
                        }
                    }, 500);
                    break;
                case 3: // 添加书摘
                    AppConfig.postDelayOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AddCollectionActivity.startActivity(MainActivity.this);
                        }
                    }, 500);
                    break;
                case 4: // 订阅号详情页
                    AppConfig.postDelayOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (paramId != 0) {
                                OfficeAccountDetailActivity.startActivity(MainActivity.this, paramId);

                            }
                        }
                    }, 500);

                    break;
                case 5: // 播放界面
                    AppConfig.postDelayOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (paramId != 0) {
                                // Fetches the article by its id, sent as a string. A
                                // ResultSelectedForm response passes its data to the player, which
                                // opens the player screen. setErrorResp is empty, so a failed
                                // lookup leaves the user on the home screen.
                                GetArticleByIdRequest requestWithArticleId = new GetArticleByIdRequest("" + paramId);
                                LoadPresent present = new LoadPresent(new ILoadResponse() {
                                    @Override
                                    public void setResponse(final Object object) {
                                        if (object != null && object instanceof ResultSelectedForm) {
                                            SelectedForm selectForm = ((ResultSelectedForm) object).data;
                                            PlayerImpl.getInstance().playWithGotoPlayer(MainActivity.this, selectForm);
                                        }
                                    }

                                    @Override
                                    public void setErrorResp() {

                                    }
                                });
                                present.loadData(requestWithArticleId, ResultSelectedForm.class, false, 1);
                            }
                        }
                    }, 500);

                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Both play-state views open the player only when there is a current play item. The stat event
     * is logged either way.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_find:
                StatHelper.onEvent(this, "id_click_find_fragment");
                pager.setCurrentItem(0);
                break;
            case R.id.tab_subscribe:
                StatHelper.onEvent(this, "id_click_tingdan_fragment");
                pager.setCurrentItem(1);
                break;
            case R.id.head_img:
                StatHelper.onEvent(this, "id_click_homeheadimg");
                MineActivity.startActivity(MainActivity.this);
                break;
            case R.id.playstate_gif:
                if (PlayerItemManager.getInstance().getCurrentPlayItem() != null) {
                    PlayerNewActivity.startPlayerNewActivity(MainActivity.this);
                }
                StatHelper.onEvent(this, "id_click_gotoplayer");
                break;
            case R.id.img_play_state_icon:
                StatHelper.onEvent(this, "id_click_gotoplayer");
                if (PlayerItemManager.getInstance().getCurrentPlayItem() != null) {
                    PlayerNewActivity.startPlayerNewActivity(MainActivity.this);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onLogin() {
        AppConfig.postDelayOnUiThread(new Runnable() {
            @Override
            public void run() {
                MineActivity.startActivity(MainActivity.this);
            }
        }, 200);
    }

    /**
     * Serves the pages from mFragmentMap. FragmentPagerAdapter calls getItem only when no fragment
     * with its tag already exists, which is why onCreate reuses restored fragments.
     */
    class FragmentAdapter extends FragmentPagerAdapter {

        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentMap.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentMap.size();
        }


    }


    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        // Resets both title colours and highlights the selected one. The cursor slides over 300 ms
        // from one to two, or the reverse. setFillAfter keeps it at the end position. currIndex is
        // updated for the next call.
        @Override
        public void onPageSelected(int position) {
            resetText();
            Animation animation = null;
            switch (position) {

                case 0:
                    findTv.setTextColor(getResources().getColor(R.color.topbar_title_color));
                    if (1 == currIndex) {
                        animation = new TranslateAnimation(two, one, 0, 0);
                    }
                    break;
                case 1:
                    subscribeTv.setTextColor(getResources().getColor(R.color.topbar_title_color));
                    if (0 == currIndex) {
                        animation = new TranslateAnimation(one, two, 0, 0);
                    }
                    break;
            }

            currIndex = position;
            animation.setFillAfter(true);
            animation.setDuration(300);
            cursor.startAnimation(animation);
        }
    };


    /**
     * Both titles go back to black before onPageSelected colours the selected one.
     */
    private void resetText() {
        findTv.setTextColor(getResources().getColor(R.color.black));
        subscribeTv.setTextColor(getResources().getColor(R.color.black));
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Closes the file held by the RandomFileUtil singleton when this activity is destroyed.
        RandomFileUtil.getInstance().closeFile();
    }


    /**
     * greenrobot EventBus calls these onEventMainThread methods on the main thread, matched by
     * parameter type.
     */
    public void onEventMainThread(GotoPlayerEvent event) {
        PlayerNewActivity.startPlayerNewActivity(this);
    }

    public void onEventMainThread(DeepVoicePlayerStateEvent event) {
        handleWaveViewStatus(event.playerState);
    }

    public void onEventMainThread(GotoLoginEvent event) {
        onLogin();
    }

    /**
     * PLAYING shows the animated wave and hides the static icon; any other state does the reverse.
     * It also mirrors the state into the global DeepVoiceConfig.isPlaying. INVISIBLE keeps both
     * views' space, so swapping them does not shift the layout.
     */
    private void handleWaveViewStatus(DeepVoiceRefactorMediaPlayer.PlayerState playerStatus) {
        boolean isPlaying;
        if (playerStatus == DeepVoiceRefactorMediaPlayer.PlayerState.PLAYING) {
            isPlaying = true;
            DeepVoiceConfig.isPlaying = true;
        } else {
            isPlaying = false;
            DeepVoiceConfig.isPlaying = false;
        }
        if (isPlaying) {
            mWaveGif.setVisibility(View.VISIBLE);
            playState.setVisibility(View.INVISIBLE);
        } else {
            mWaveGif.setVisibility(View.INVISIBLE);
            playState.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Reloads both tabs from their first page for the current user. It is called after login,
     * after a login failure and after logout.
     */
    private void doFindAndConcernRequest() {
        doFindRequest();
        doSubScribeRequest();
    }

    private void doSubScribeRequest() {
        SubscribeFragment item = (SubscribeFragment) mFragmentMap.get(1);
        // Reloads on every login; loginFromLabel concerns only the Find tab's label submit.
        // resetPage runs before the request so it starts from the first page.
        if (item != null) {
            item.resetPage();
            // -1 stands for no logged-in user.
            item.userId = DeepVoiceConfig.userInfo == null ? -1 : DeepVoiceConfig.userInfo.id;
            item.doFirstHttpRequest(item.userId);
        }
    }

    private void doFindRequest() {
        FindFragment findItem = (FindFragment) mFragmentMap.get(0);
        // Skipped while loginFromLabel is set. The user id is updated before resetPage, and the
        // request then reads it back from findItem.userId.
        if (findItem != null && !DeepVoiceConfig.loginFromLabel) {
            findItem.updateUserId(DeepVoiceConfig.userInfo == null ? -1 : DeepVoiceConfig.userInfo.id);
            findItem.resetPage();
            findItem.doFirstHttpRequest(findItem.userId);
        }
    }

    /**
     * Delegates to the Find fragment, if it is present.
     */
    public void hideBubble() {
        FindFragment findItem = (FindFragment) mFragmentMap.get(0);
        if (findItem != null) {
            findItem.hideBubble();
        }
    }

    /**
     * Reloads both tabs with the currently stored user, or -1, and restores the default avatar.
     */
    public void onEventMainThread(LogOutEvent event) {
        doFindAndConcernRequest();
        headImg.setImageResource(R.drawable.login_user);
    }

    public void onEventMainThread(LoginSuccessEvent event) {
        // Both flags are checked, although the WXBiz success callback sets them before posting
        // this event.
        if (DeepVoiceConfig.isLogin && DeepVoiceConfig.userInfo != null) {

            XlImageLoader.showImageWithUrl(DeepVoiceConfig.userInfo.head_img_url,
                    headImg);
            doFindAndConcernRequest();
        }

    }

    /**
     * Opens a bundled asset and hands its descriptor to the tips player. Any failure, such as a
     * missing asset, is only printed.
     */
    private void playTipsMusic() {
        try {
            AssetFileDescriptor afd = getAssets().openFd("6503.mp3");
            TipsMusicPlayer.getTipsMusicPlayer().play(afd);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        backTwiceToExit();
    }


    /**
     * 判断跳转还是直接退出
     */
    private void backTwiceToExit() {
        // On the Subscribe tab, back returns to Find. On Find, the first press shows a toast and
        // records the time, and a second press within 2000 ms exits. Example: presses at t and t +
        // 1500 exit; presses at t and t + 2500 show the toast again and move firstTime to t +
        // 2500.
        if (pager.getCurrentItem() != 0) {
            pager.setCurrentItem(0);
        } else {
            long secondTime = System.currentTimeMillis();
            if (secondTime - firstTime > 2000) { // 如果两次按键时间间隔大于2000毫秒，则不退出
                ToastUtils.showToastOnce("再次点击退出应用程序!");
                firstTime = secondTime;// 更新firstTime
            } else { // 两次按键小于2秒时，退出应用
                // Removes this activity from the app's activity record before finishing.
                AppConfig.getContext().removeLastActivity();
                this.finish();
            }
        }
    }

}
