/*
 * Application subclass that does process-wide startup and keeps a list of live activities.
 * onCreate sets up crash reporting (unless isDebug), configuration, plugins, push, feedback and
 * logging. It then creates the app folders under the SD card path, opens the database and requests
 * the speaker list. Activities report their creation and destruction through onActivityCreate and
 * onActivityDestroy. The list keeps creation order, so its last entry is the top one, and removing
 * the final entry ends the process through exitApp.
 */
package com.cyvolio.deepvoice;

import android.app.Activity;
import android.app.Application;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.tencent.bugly.crashreport.CrashReport;
import com.cyvolio.deepvoice.config.AppConfig;
import com.cyvolio.deepvoice.config.OnlineConfigManager;
import com.cyvolio.deepvoice.db.DBManager;
import com.cyvolio.deepvoice.mediaPlayer.PlayerServiceDamon;
import com.cyvolio.deepvoice.plugin.base.PluginManager;
import com.cyvolio.deepvoice.umengPush.UPushCustomMsgUtil;
import com.cyvolio.deepvoice.utils.FileUtil;
import com.cyvolio.deepvoice.utils.XLLog;

import java.util.LinkedList;
import java.util.List;

public class DeepVoiceApplication extends Application {

    public static final String ALI_BAICHUAN_APPKEY = "YOUR_ALI_BAICHUAN_APPKEY";
    private static final String TAG = DeepVoiceApplication.class.getSimpleName();
    /**
     * Base storage path, read once when the instance is constructed; the logger and both generate
     * methods build their paths by appending to it.
     */
    String cacheDir = FileUtil.getSDCardPath();
    private List<Activity> mActivityList = new LinkedList<Activity>();

    private boolean isDebug = false;

    @Override
    public void onCreate() {
        super.onCreate();
        if (!isDebug) {
            CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        }

        AppConfig.init(this);
        PluginManager.getInstance().init();

        UPushCustomMsgUtil.getInstance().init(this);
        FeedbackAPI.init(this, DeepVoiceApplication.ALI_BAICHUAN_APPKEY);
        XLLog.init(this, cacheDir + "/DeepVoice/", "DeepVoice", "0", "0", 1024 * 1024);

        // Runs after XLLog.init because generateRootDir and generateDataDir log their paths
        // through it.
        generateDir();

        DBManager.getInstance().init(getApplicationContext());
        OnlineConfigManager.getInstance().getSpeakerListFromServer();
    }

    private void generateDir() {
        generateRootDir();
        generateDataDir();
    }

    private void generateRootDir() {
        // create root path
        String path = cacheDir + getResources().getString(R.string.str_app_root_path);
        XLLog.e(TAG, "path:" + path);
        FileUtil.createFolder(path);
    }

    private void generateDataDir() {
        // create data path
        String path = cacheDir + getResources().getString(R.string.str_app_dir_path);
        XLLog.e(TAG, "data path:" + path);
        FileUtil.createFolder(path);
    }

    public void exitApp() {
        DBManager.getInstance().close();
        // The database is closed before System.exit so it is not left open; nothing after this
        // call runs.
        System.exit(0);
    }

    public void onActivityCreate(Activity activity) {
        mActivityList.add(activity);
    }

    public void onActivityDestroy(Activity activity) {
        mActivityList.remove(activity);
        // Example: with two tracked activities, destroying one leaves one and nothing else
        // happens; destroying that last one empties the list and ends the process.
        if (mActivityList.size() <= 0) {
            exitApp();
        }
    }

    public Activity topActivity() {
        if (mActivityList.size() <= 0)
            return null;
        // Activities are appended in creation order, so the last element is the most recently
        // created one still alive.
        return mActivityList.get(mActivityList.size() - 1);
    }

    public void removeLastActivity() {
        // Expects a non-empty list; on an empty list the index is -1 and remove throws.
        mActivityList.remove(mActivityList.size() - 1);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        PlayerServiceDamon.getInstance().unbindService();
    }
}
