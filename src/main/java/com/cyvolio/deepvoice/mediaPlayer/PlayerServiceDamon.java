/*
 * Holds the single binding to DeepVoiceMediaPlayerService. bindService binds with
 * BIND_AUTO_CREATE, and the connection callback stores the service taken from the binder.
 * getService returns that instance or, when none is stored yet, shows a toast, starts binding and
 * returns null, so callers must handle null.
 */
package com.cyvolio.deepvoice.mediaPlayer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.cyvolio.deepvoice.config.AppConfig;
import com.cyvolio.deepvoice.utils.ToastUtils;
import com.cyvolio.deepvoice.utils.XLLog;

/**
 * 服务守护类. 负责绑定播放服务并持有服务实例.
 */

public class PlayerServiceDamon {
    private final static String TAG = PlayerServiceDamon.class.getSimpleName();

    // 本类实例
    private static PlayerServiceDamon instance = new PlayerServiceDamon();
    /**
     * Set only in onServiceConnected and cleared in unbindService; onServiceDisconnected leaves it
     * unchanged.
     */
    private DeepVoiceMediaPlayerService mService;

    private PlayerServiceDamon() {
    }

    public static PlayerServiceDamon getInstance() {
        return instance;
    }

    public void bindService() {
        Intent intent = new Intent(AppConfig.getContext(), DeepVoiceMediaPlayerService.class);
        AppConfig.getContext().bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);

    }

    public void unbindService() {
        AppConfig.getContext().unbindService(mServiceConnection);
        // 置空引用
        mService = null;
    }

    public DeepVoiceMediaPlayerService getService() {
        DeepVoiceMediaPlayerService service = null;
        // 如果尚未获取, 就尝试获取
        if (mService == null) {
            // Each call made while the service is still missing binds again and shows the toast
            // through showToastOnce.
            ToastUtils.showToastOnce("播放服务启动中...");
            bindService();
        } else {
            service = mService;
        }
        return service;
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder binder) {
            DeepVoiceMediaPlayerService.DeepVoiceMediaPlayerServiceBinder serviceBinder = (DeepVoiceMediaPlayerService.DeepVoiceMediaPlayerServiceBinder) binder;
            mService = serviceBinder.getService();
            XLLog.d(TAG, "服务绑定成功");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };
}
