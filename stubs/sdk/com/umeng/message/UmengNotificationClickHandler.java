/*
 * Stand-in for the Umeng push SDK's notification click handler (the real SDK cannot load in this
 * JVM). The callbacks do nothing here; the app overrides them and the push service's part calls
 * handleMessage when a notification is clicked.
 */
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {
    public void openUrl(Context context, UMessage uMessage) {
    }

    public void openActivity(Context context, UMessage uMessage) {
    }

    public void launchApp(Context context, UMessage uMessage) {
    }

    public void dealWithCustomAction(Context context, UMessage uMessage) {
    }

    public void autoUpdate(Context context, UMessage uMessage) {
    }

    public void dismissNotification(Context context, UMessage uMessage) {
    }

    /**
     * Empty here; the Umeng SDK dispatches a clicked message to the methods above according to its
     * open action.
     */
    public void handleMessage(Context context, UMessage uMessage) {
    }
}
