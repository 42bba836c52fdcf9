/*
 * Main screen: a tabbed container whose tabs are fragments supplied by plugins, a slide-out menu,
 * and a wave animation that follows playback. onCreate builds the tabs from the first plugin
 * registered for each of four business types, starts and binds the media player service, and
 * begins a login. A successful login updates DeepVoiceConfig and posts LoginSuccessEvent.
 * FragmentTab calls OnInitTabFragment with a tab id to get that tab's fragment, while selector
 * clicks and GotoMainFragmentEvent switch tabs by plugin id. EventBus events open the player with
 * a short tip sound, pause or resume the wave, and reset the avatar on logout. Back presses go to
 * the current fragment first and end in a two-press exit.
 */
package com.cyvolio.deepvoice;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cyvolio.deepvoice.bean.UserInfo;
import com.cyvolio.deepvoice.commonview.GifView;
import com.cyvolio.deepvoice.config.AiActivity;
import com.cyvolio.deepvoice.config.DeepVoiceConfig;
import com.cyvolio.deepvoice.event.GotoMainFragmentEvent;
import com.cyvolio.deepvoice.event.GotoPlayerFragmentEvent;
import com.cyvolio.deepvoice.event.LogOutEvent;
import com.cyvolio.deepvoice.event.LoginSuccessEvent;
import com.cyvolio.deepvoice.event.PlayTipsMusicEvent;
import com.cyvolio.deepvoice.event.PlayerStatusEvent;
import com.cyvolio.deepvoice.listener.ActivityBackPressedListener;
import com.cyvolio.deepvoice.mediaPlayer.DeepVoiceMediaPlayerService;
import com.cyvolio.deepvoice.mediaPlayer.PlayListManager;
import com.cyvolio.deepvoice.mediaPlayer.PlayerActivity;
import com.cyvolio.deepvoice.mediaPlayer.PlayerServiceDamon;
import com.cyvolio.deepvoice.mediaPlayer.TipsMusicPlayer;
import com.cyvolio.deepvoice.plugin.base.FragmentTab;
import com.cyvolio.deepvoice.plugin.base.IPlugin;
import com.cyvolio.deepvoice.plugin.base.PluginManager;
import com.cyvolio.deepvoice.ui.MenuFragment;
import com.cyvolio.deepvoice.ui.play.ListenNewsActivity;
import com.cyvolio.deepvoice.utils.ClipboardHelper;
import com.cyvolio.deepvoice.utils.RandomFileUtil;
import com.cyvolio.deepvoice.utils.ToastUtils;
import com.cyvolio.deepvoice.utils.XLLog;
import com.cyvolio.deepvoice.utils.XlImageLoader;
import com.cyvolio.deepvoice.views.XCRoundImageView;
import com.cyvolio.deepvoice.wxapi.WXBiz;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class HomeActivity extends AiActivity implements FragmentTab.OnFragmentTabListener, View.OnClickListener {
    private static final String TAG = HomeActivity.class.getSimpleName();
    private FragmentTab fragmentTab;
    private ImageView leftSel;
    private ImageView rightSel;
    private ImageView mainSel;
    private IPlugin leftPlugin;
    private IPlugin rightPlugin;
    /**
     * Middle-slot plugin; initTab assigns it unconditionally, and back presses and
     * GotoMainFragmentEvent return to its tab.
     */
    private IPlugin mainPlugin;
    /**
     * Fills the extra middle slot; no selector in onClick points to it, but OnInitTabFragment
     * still builds its fragment if its id is requested.
     */
    private IPlugin playerPlugin;
    private GifView mWaveGif;
    private String pluginId;
    private XCRoundImageView mImgSlid;
    private FrameLayout mSlidMenuContainer;
    private DrawerLayout mDrawerLayout;
    /**
     * Kept so onDestroy can stop the same service that onCreate started.
     */
    private Intent mServiceIntent;
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

        }
    };

    /**
     * Starts the tip sound first and then opens PlayerActivity with the path and title taken from
     * GotoPlayerFragmentEvent.
     */
    private void playWitFilePath(String filePath, String articleName) {
        playTipsMusic();
        XLLog.d(TAG, "filePath:" + filePath + " articleName:" + articleName);
        PlayerActivity.startPlayerActivity(this, filePath, articleName);
    }

    private void handleWaveViewStatus(int playerStatus) {
        // Only PLAYING resumes the wave GIF and every other status pauses it; the isPaused checks
        // skip setPaused when the state already matches.
        boolean bIsPlaying = (playerStatus == PlayerStatusEvent.PlayerStatus.PLAYING);
        if (bIsPlaying) {
            if (mWaveGif.isPaused())
                mWaveGif.setPaused(false);
        } else {
            if (!mWaveGif.isPaused())
                mWaveGif.setPaused(true);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        ClipboardHelper.getInstance().init();

        // initTab runs first: it wires the tab selectors and shows the main plugin's tab before
        // the drawer and avatar are set up.
        initTab(savedInstanceState);
        initView();

        mServiceIntent = new Intent(this, DeepVoiceMediaPlayerService.class);
        // The service is started, not only bound, so it runs apart from the binding; onDestroy
        // stops it with the same intent.
        startService(mServiceIntent);
        PlayerServiceDamon.getInstance().bindService();

        WXBiz.getInstance().login(new WXBiz.OnUserInfoListener() {
            @Override
            public void onUserUpdate(UserInfo data) {
                // Global login state is set before LoginSuccessEvent is posted, so subscribers
                // that read DeepVoiceConfig see the new user.
                DeepVoiceConfig.isLogin = true;
                DeepVoiceConfig.userInfo = data;
                EventBus.getDefault().post(new LoginSuccessEvent());
            }

            @Override
            public void onUserAuth(int err_code) {
                XLLog.i("WXBiz err code = " + err_code);
            }

            @Override
            public void onNetErr() {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        XLLog.d(TAG, "homeactivity onDestroy");
        super.onDestroy();
        if (mServiceIntent != null) {
            stopService(mServiceIntent);
        }
        RandomFileUtil.getInstance().closeFile();
    }

    /**
     * EventBus handler; the onEventMainThread name makes the library deliver it on the main
     * thread. It switches back to the middle tab.
     */
    public void onEventMainThread(GotoMainFragmentEvent gotoMainFragmentEvent) {
        fragmentTab.switchTab(mainPlugin.getPluginId());
    }

    public void onEventMainThread(GotoPlayerFragmentEvent gotoPlayerFragmentEvent) {
        String filepath = gotoPlayerFragmentEvent.filePath;
        // Events with a null or empty path are ignored; otherwise the player opens and the first
        // entry of PlayListManager's list is removed.
        if (!TextUtils.isEmpty(filepath)) {
            playWitFilePath(filepath, gotoPlayerFragmentEvent.extName);
            PlayListManager.getInstance().removeFirst();
        }
    }

    public void onEventMainThread(PlayerStatusEvent playerStatusEvent) {
        handleWaveViewStatus(playerStatusEvent.playerStatus);
    }

    public void onEventMainThread(LogOutEvent logOutEvent) {
        mImgSlid.setImageResource(R.drawable.login_icon);
    }

    public void onEventMainThread(PlayTipsMusicEvent event) {
        // PLAY replays the bundled tip sound, STOP resets the tips player, and any other type does
        // nothing.
        if (event.playerTipsMusicEventType == PlayTipsMusicEvent.PlayerTipsMusicEventType.PLAY) {
            playTipsMusic();
        } else if (event.playerTipsMusicEventType == PlayTipsMusicEvent.PlayerTipsMusicEventType.STOP) {
            TipsMusicPlayer.getTipsMusicPlayer().reset();
        }
    }

    private void playTipsMusic() {
        try {
            // Any exception from opening or playing the asset is caught and printed, so
            // playWitFilePath still goes on to open the player.
            AssetFileDescriptor afd = this.getAssets().openFd("6503.mp3");
            TipsMusicPlayer.getTipsMusicPlayer().play(afd);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        mImgSlid = (XCRoundImageView) findViewById(R.id.img_slidmenu);
        // The avatar is loaded only when the user is logged in and user info is present; otherwise
        // the layout's default image stays.
        if (DeepVoiceConfig.userInfo != null && DeepVoiceConfig.isLogin) {
            XlImageLoader.showImageWithUrl(DeepVoiceConfig.userInfo.head_img_url, mImgSlid);
        }
        mSlidMenuContainer = (FrameLayout) findViewById(R.id.slid_menu_container);
        // The listener reads mDrawerLayout only at click time, so the field can be assigned a few
        // lines further down.
        mImgSlid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDrawerLayout.isDrawerOpen(mSlidMenuContainer)) {
                    mDrawerLayout.closeDrawer(mSlidMenuContainer);
                } else {
                    mDrawerLayout.openDrawer(mSlidMenuContainer);
                }
            }
        });
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        getSupportFragmentManager().beginTransaction().add(R.id.slid_menu_container, MenuFragment.newInstance()).commit();
    }

    private void initTab(Bundle savedInstanceState) {
        mWaveGif = (GifView) findViewById(R.id.playstate_gif);
        mWaveGif.setOnClickListener(this);
        // The wave animation starts paused and resumes only when a PLAYING status arrives.
        mWaveGif.setPaused(true);

        leftSel = (ImageView) findViewById(R.id.leftSelctor);
        rightSel = (ImageView) findViewById(R.id.rightSelctor);
        mainSel = (ImageView) findViewById(R.id.mainSelctor);

        leftSel.setOnClickListener(this);
        rightSel.setOnClickListener(this);
        mainSel.setOnClickListener(this);

        fragmentTab = new FragmentTab(savedInstanceState, this, R.id.fragment_container);
        fragmentTab.setOnFragmentTabListener(this);

        ArrayList<IPlugin> leftPlugins = PluginManager.getInstance().getPluginByBusinessType(PluginManager.BUSINESSTYPE_MAINVIEW_LEFT);
        // Side slots are optional: with no plugin of that type the field stays null, and its
        // selector click does nothing.
        if (leftPlugins.size() > 0) {
            leftPlugin = leftPlugins.get(0);
        }

        ArrayList<IPlugin> rightPlugins = PluginManager.getInstance().getPluginByBusinessType(PluginManager.BUSINESSTYPE_MAINVIEW_RIGHT);
        if (rightPlugins.size() > 0) {
            rightPlugin = rightPlugins.get(0);
        }

        ArrayList<IPlugin> mainPlugins = PluginManager.getInstance().getPluginByBusinessType(PluginManager.BUSINESSTYPE_MAINVIEW_MIDDLE);
        // The middle and extra-middle slots need at least one registered plugin each, because
        // get(0) throws on an empty list.
        mainPlugin = mainPlugins.get(0);

        ArrayList<IPlugin> playerPlugins = PluginManager.getInstance().getPluginByBusinessType(PluginManager.BUSINESSTYPE_MAINVIEW_MIDDLE_EXT);
        playerPlugin = playerPlugins.get(0);

        // Shows the middle plugin's tab as the start page.
        fragmentTab.switchTab(mainPlugin.getPluginId());
    }

    @Override
    public Fragment OnInitTabFragment(String tabId) {
        // Checks the requested id against the slots in the order left, right, main, player and
        // asks the matching plugin for its fragment, passing that slot's business type; an unknown
        // id yields null.
        if (leftPlugin != null && leftPlugin.getPluginId().equals(tabId)) {
            return leftPlugin.onEnterClick(getBaseContext(), PluginManager.BUSINESSTYPE_MAINVIEW_LEFT);
        } else if (rightPlugin != null && rightPlugin.getPluginId().equals(tabId)) {
            return rightPlugin.onEnterClick(getBaseContext(), PluginManager.BUSINESSTYPE_MAINVIEW_RIGHT);
        } else if (mainPlugin != null && mainPlugin.getPluginId().equals(tabId)) {
            return mainPlugin.onEnterClick(getBaseContext(), PluginManager.BUSINESSTYPE_MAINVIEW_MIDDLE);
        } else if (playerPlugin != null && playerPlugin.getPluginId().equals(tabId)) {
            return playerPlugin.onEnterClick(getBaseContext(), PluginManager.BUSINESSTYPE_MAINVIEW_MIDDLE_EXT);
        }
        return null;
    }

    @Override
    public void OnTabChanged(FragmentTab fragmentTab, String tabId) {

    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        // Each selector switches to its slot's plugin tab if the slot is filled; the wave
        // animation opens ListenNewsActivity instead of switching tabs.
        if (resId == R.id.leftSelctor) {
            if (leftPlugin != null) {
                fragmentTab.switchTab(leftPlugin.getPluginId());
            }
        }
        if (resId == R.id.rightSelctor) {
            if (rightPlugin != null) {
                fragmentTab.switchTab(rightPlugin.getPluginId());
            }
        } else if (resId == R.id.mainSelctor) {
            if (mainPlugin != null) {
                fragmentTab.switchTab(mainPlugin.getPluginId());
            }
        } else if (resId == R.id.playstate_gif) {
            startActivity(new Intent(this, ListenNewsActivity.class));
        }
    }

    @Override
    public void onBackPressed() {
        // Entries on the fragment back stack are popped first by the default behaviour.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else {
            Fragment curFragment = fragmentTab.getCurrentFragment();
            // The exit flow runs when there is no current fragment, when it does not implement
            // ActivityBackPressedListener, or when its onBackPressed returns true; a false return
            // sends the user to the middle tab instead.
            if (curFragment == null || (!(curFragment instanceof ActivityBackPressedListener)) || ((ActivityBackPressedListener) curFragment).onBackPressed()) {
                backTwiceToExit();
            } else {
                fragmentTab.switchTab(mainPlugin.getPluginId());
            }
        }
    }

    //记录第一次按下时间
    private long firstTime = 0;

    /**
     * 双击退出处理
     */
    private void backTwiceToExit() {
        // Example: with firstTime 0, a press at 10000 ms gives a gap over 2000, so the toast shows
        // and firstTime becomes 10000; a press at 11500 (gap 1500) finishes the activity, while
        // one at 12500 (gap 2500) shows the toast again.
        long secondTime = System.currentTimeMillis();
        if (secondTime - firstTime > 2000) {
            ToastUtils.showToastOnce("再次点击退出应用程序!");
            firstTime = secondTime;
        } else {
            finish();
        }
    }
}
