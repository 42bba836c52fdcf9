/*
 * Static state shared across the app: init stores the Application cast to DeepVoiceApplication and
 * a main-looper Handler, setCurActivity records the current activity, and background work goes to
 * one of two executors built on the same daemon thread factory. Posting to the UI thread creates
 * the handler lazily if init has not run yet.
 */
package com.cyvolio.deepvoice.config;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.cyvolio.deepvoice.DeepVoiceApplication;
import com.cyvolio.deepvoice.R;
import com.cyvolio.deepvoice.utils.FileUtil;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * App-wide context, the current activity, the main-thread handler and the background executors.
 * init must run first, from DeepVoiceApplication.onCreate.
 */
public class AppConfig {

    /**
     * The cast in init throws ClassCastException if the Application is any other class.
     */
    private static DeepVoiceApplication sContext;
    /**
     * Held weakly so a finished activity can still be garbage-collected; getCurActivity then
     * returns null.
     */
    private static WeakReference<Activity> sCurActivity;
    private static Handler sUiHandler;

    /**
     * Worker threads are daemons so they never keep the process alive on their own.
     */
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "AppConfig-worker");
            thread.setDaemon(true);
            return thread;
        }
    };
    /**
     * Cached pool: idle threads are reused, new ones are made when all are busy, and threads idle
     * for a while are dropped, so parallel tasks have no fixed limit.
     */
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool(sThreadFactory);
    /**
     * One worker thread, so tasks run one at a time in the order they were given.
     */
    private static final ExecutorService sSingleExecutor = Executors.newSingleThreadExecutor(sThreadFactory);

    public static void init(Application application) {
        sContext = (DeepVoiceApplication) application;
        sUiHandler = new Handler(Looper.getMainLooper());
    }

    public static DeepVoiceApplication getContext() {
        return sContext;
    }

    public static void setCurActivity(Activity activity) {
        sCurActivity = new WeakReference<Activity>(activity);
    }

    /**
     * The activity most recently created or resumed, or null when none is known.
     */
    public static Activity getCurActivity() {
        return sCurActivity == null ? null : sCurActivity.get();
    }

    /**
     * Synchronized so two threads calling before init cannot each create a handler.
     */
    private static synchronized Handler getUiHandler() {
        if (sUiHandler == null) {
            sUiHandler = new Handler(Looper.getMainLooper());
        }
        return sUiHandler;
    }

    public static void postOnUiThread(Runnable runnable) {
        getUiHandler().post(runnable);
    }

    public static void postDelayOnUiThread(Runnable runnable, long delayMillis) {
        getUiHandler().postDelayed(runnable, delayMillis);
    }

    /**
     * Removes a runnable still waiting on the main thread, posted through either post method.
     */
    public static void removeTask(Runnable runnable) {
        getUiHandler().removeCallbacks(runnable);
    }

    /**
     * Tasks here may run at the same time and finish in any order; executeSingleThd is the one
     * that keeps order.
     */
    public static void execute(Runnable runnable) {
        sExecutor.execute(runnable);
    }

    public static void executeSingleThd(Runnable runnable) {
        sSingleExecutor.execute(runnable);
    }

    /**
     * The folder downloads and articles are kept in, ending in "/".
     */
    public static String getDataPath() {
        return FileUtil.getSDCardPath() + sContext.getString(R.string.str_app_dir_path);
    }
}
