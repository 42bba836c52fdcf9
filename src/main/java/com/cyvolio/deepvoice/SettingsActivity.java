/*
 * Runs the settings screen: logout, the blank-line option, clearing and sizing the app's external
 * cache and files folders, a legal page, and a play-state indicator. Most state lives in static
 * DeepVoiceConfig fields shared with the rest of the app, so changes made here are seen elsewhere.
 * Login and player-state changes arrive through EventBus-style onEventMainThread handlers, which
 * update the logout button and the indicator. Cache sizes are computed off the main thread at
 * start and again synchronously after clearing. Each size is posted to the cache row on the UI
 * thread.
 */
package com.cyvolio.deepvoice;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.cyvolio.deepvoice.commonview.GifView;
import com.cyvolio.deepvoice.config.AiActivity;
import com.cyvolio.deepvoice.config.AppConfig;
import com.cyvolio.deepvoice.config.DeepVoiceConfig;
import com.cyvolio.deepvoice.event.DeepVoicePlayerStateEvent;
import com.cyvolio.deepvoice.event.LogOutEvent;
import com.cyvolio.deepvoice.event.LoginSuccessEvent;
import com.cyvolio.deepvoice.fragment.AlertDialogFragment;
import com.cyvolio.deepvoice.mediaPlayer.DeepVoiceRefactorMediaPlayer;
import com.cyvolio.deepvoice.ui.play.PlayerNewActivity;
import com.cyvolio.deepvoice.utils.FileUtil;
import com.cyvolio.deepvoice.utils.ToastUtils;
import com.cyvolio.deepvoice.utils.stat.StatHelper;
import com.cyvolio.deepvoice.views.LineItemView;
import com.cyvolio.deepvoice.views.ListDialogView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class SettingsActivity extends AiActivity implements View.OnClickListener {

    private View logout;
    private ImageView mImgPlayStateIcon;
    private GifView mWaveGif;
    private LineItemView spaceLine;
    private LineItemView clearCache;
    private LineItemView lawDeclare;

    /**
     * Index order is the blank-line position: 0 original, 1 remove all, 2 at most one, 3 at most
     * two; showBlankLineDialog's switch depends on this order.
     */
    private ArrayList<String> menu = new ArrayList<>();//空行设置字符串
    private File externalCache;//Cache文件
    private File externalFile;//Files文件

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        TextView text = (TextView) findViewById(R.id.title);
        text.setText("设置");
        mImgPlayStateIcon = (ImageView) findViewById(R.id.img_play_state_icon);
        mImgPlayStateIcon.setOnClickListener(this);
        mWaveGif = (GifView) findViewById(R.id.playstate_gif);
        mWaveGif.setOnClickListener(this);
        findViewById(R.id.left_back).setOnClickListener(this);
        logout = findViewById(R.id.logout);
        logout.setOnClickListener(this);
        // Both a user object and the login flag are needed to show logout; otherwise the
        // visibility set in the layout is kept.
        if (DeepVoiceConfig.userInfo != null && DeepVoiceConfig.isLogin) {
            logout.setVisibility(View.VISIBLE);
        }


        spaceLine = (LineItemView) findViewById(R.id.space_line);
        clearCache = (LineItemView) findViewById(R.id.clear_cache);
        lawDeclare = (LineItemView) findViewById(R.id.law_declare);

        spaceLine.setOnClickListener(this);
        clearCache.setOnClickListener(this);
        lawDeclare.setOnClickListener(this);

        menu.add("保留原始空行");
        menu.add("删除所有空行");
        menu.add("空行不超过一行");
        menu.add("空行不超过两行");
        // The saved position indexes menu, so the stored value must stay within 0–3.
        spaceLine.setNotice(menu.get(DeepVoiceConfig.getSelectBlankPos()));

        externalCache = AppConfig.getContext().getExternalCacheDir();
        externalFile = AppConfig.getContext().getExternalFilesDir(null);
        // The first size computation runs off the main thread, so opening the screen does not wait
        // on walking the folders.
        computeCacheSize(true, externalCache, externalFile);
        displayPlayState();
    }



    @Override
    public void onClick(View v) {
        // Each id is checked with a separate if, but a view has one id, so only one branch runs
        // per click.
        if (v.getId() == R.id.left_back) {
            finish();
        }

        if (v.getId() == R.id.img_play_state_icon) {
            PlayerNewActivity.startPlayerNewActivity(this);
        }

        if (v.getId() == R.id.playstate_gif) {
            PlayerNewActivity.startPlayerNewActivity(this);
        }

        if (v.getId() == R.id.logout) {
            StatHelper.onEvent(this, "id_logoff");
            showQuitDialog();
        }
        if (v.getId() == R.id.space_line) {
            StatHelper.onEvent(this, "id_setting_space");
            showBlankLineDialog();
        }
        if (v.getId() == R.id.clear_cache) {
            StatHelper.onEvent(this, "id_clear_cache");
            // Both folders are emptied before the size is recomputed, so the row shows the size
            // after deletion.
            FileUtil.deleteFolderFile(externalCache.getAbsolutePath(), false);
            FileUtil.deleteFolderFile(externalFile.getAbsolutePath(), false);
            // The recomputation runs inline on the UI thread, so the size is final before the
            // toast shows.
            computeCacheSize(false, externalCache, externalFile);
            // onClick already runs on the UI thread, so runOnUiThread executes this at once.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToastOnce("缓存已经清理!");
                }
            });

        }
        if (v.getId() == R.id.law_declare) {
            MyPublishActivity.startActivity(SettingsActivity.this,
                    "http://legal.example/#agreement", true, "法律声明");
        }
    }

    private void clearAppCache() {
        ToastUtils.showToastOnce("clear cache!");
    }

    /**
     * Asks for confirmation before logging out; only the first button (index 0) acts, and any
     * other answer just closes the dialog.
     */
    public void showQuitDialog() {
        AlertDialogFragment alertDialogFragment =
                AlertDialogFragment.newInstance("确定退出登录?", new String[]{"是", "否"});
        alertDialogFragment.setOnDialogButtonClickListener(new AlertDialogFragment.OnDialogButtonClickListener() {
            @Override
            public void onButtonClick(int which) {
                if (which == 0) {
                    // The login flags are cleared before LogOutEvent is posted, so subscribers
                    // that read DeepVoiceConfig already see the logged-out state.
                    DeepVoiceConfig.isLogin = false;
                    DeepVoiceConfig.userInfo = null;
                    logout.setVisibility(View.GONE);
                    EventBus.getDefault().post(new LogOutEvent());
                    // Blanks the saved cookie; commit writes it synchronously before the activity
                    // finishes.
                    PreferenceManager
                            .getDefaultSharedPreferences(AppConfig.getContext())
                            .edit()
                            .putString("Cookie", "")
                            .commit();

                    SettingsActivity.this.finish();
                }
            }
        });
        alertDialogFragment.show(getSupportFragmentManager(), null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name must match the one in onPause so the analytics start and end calls pair
        // up.
        MobclickAgent.onPageStart("SettingActivity");

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SettingActivity");

    }

    public void onEventMainThread(LoginSuccessEvent event) {
        // Unlike onCreate, only the user object is checked here, not isLogin.
        if (DeepVoiceConfig.userInfo != null) {
            logout.setVisibility(View.VISIBLE);
        }

    }

    public void onEventMainThread(DeepVoicePlayerStateEvent event) {
        // Converts the player state into the shared playing flag and redraws the indicator.
        handleWaveViewStatus(event.playerState);
    }

    private void showBlankLineDialog() {
        // Opens the dialog with the current position preselected.
        ListDialogView.showListChoice(menu, DeepVoiceConfig.getSelectBlankPos(), "空行设置", new ListDialogView.OnDialogListClickListener() {
            @Override
            public void onListClick(int which) {
                // Each choice logs an analytics event with its spaceLineCount and sets the
                // matching BlankLineType. For example, choosing 2 logs "1", sets OneLine, and the
                // row then shows menu.get(2).
                switch (which) {
                    case 0://保留原始空行
                        HashMap<String, String> spaceLineOrigin = new HashMap<>();
                        spaceLineOrigin.put("spaceLineCount", "0");
                        StatHelper.onEvent(SettingsActivity.this, "id_delete_spaceline", spaceLineOrigin);
                        DeepVoiceConfig.blankLine = DeepVoiceConfig.BlankLineType.Original;
                        break;
                    case 1://删除所有空行
                        HashMap<String, String> spaceLineAll = new HashMap<>();
                        spaceLineAll.put("spaceLineCount", "all");
                        StatHelper.onEvent(SettingsActivity.this, "id_delete_spaceline", spaceLineAll);
                        DeepVoiceConfig.blankLine = DeepVoiceConfig.BlankLineType.Clear;
                        break;
                    case 2://空行不超过一行
                        HashMap<String, String> spaceLineOne = new HashMap<>();
                        spaceLineOne.put("spaceLineCount", "1");
                        StatHelper.onEvent(SettingsActivity.this, "id_delete_spaceline", spaceLineOne);
                        DeepVoiceConfig.blankLine = DeepVoiceConfig.BlankLineType.OneLine;
                        break;
                    case 3://空行不超过两行
                        HashMap<String, String> spaceLineTwo = new HashMap<>();
                        spaceLineTwo.put("spaceLineCount", "2");
                        StatHelper.onEvent(SettingsActivity.this, "id_delete_spaceline", spaceLineTwo);
                        DeepVoiceConfig.blankLine = DeepVoiceConfig.BlankLineType.TwoLine;
                        break;
                }
                // The position is stored both in the static field and through setBlankLinePos, and
                // the row text is then read back from it.
                DeepVoiceConfig.selectBlankPos = which;
                DeepVoiceConfig.setBlankLinePos(which);
                spaceLine.setNotice(menu.get(DeepVoiceConfig.getSelectBlankPos()));
            }
        }, getSupportFragmentManager());
    }

    /**
     * The parameters shadow the fields of the same name. The two folder sizes are added, formatted
     * once, and posted to the cache row on the UI thread. When inBackground is true, the work is
     * handed to AppConfig.execute; otherwise it runs on the calling thread.
     */
    private void computeCacheSize(boolean inBackground, File externalCache, File externalFile) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                long cacheSize;
                long fileSize;
                cacheSize = FileUtil.getFolderSize(externalCache);
                fileSize = FileUtil.getFolderSize(externalFile);
                final String cacheStr = FileUtil.getFormatSize(cacheSize + fileSize);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        clearCache.setNotice(cacheStr);
                    }
                });
            }
        };
        if (inBackground) {
            AppConfig.execute(runnable);
        } else {
            runnable.run();
        }

    }

    private void handleWaveViewStatus(DeepVoiceRefactorMediaPlayer.PlayerState playerStatus) {
        // Any state other than PLAYING counts as not playing.
        if (playerStatus == DeepVoiceRefactorMediaPlayer.PlayerState.PLAYING) {
            DeepVoiceConfig.isPlaying = true;
        } else {
            DeepVoiceConfig.isPlaying = false;
        }
        displayPlayState();
    }

    private void displayPlayState() {
        // Shows either the wave gif or the static icon. INVISIBLE keeps the layout space, so the
        // two swap places without shifting the layout.
        if (DeepVoiceConfig.isPlaying) {
            mWaveGif.setVisibility(View.VISIBLE);
            mImgPlayStateIcon.setVisibility(View.INVISIBLE);
        } else {
            mWaveGif.setVisibility(View.INVISIBLE);
            mImgPlayStateIcon.setVisibility(View.VISIBLE);
        }
    }
}
