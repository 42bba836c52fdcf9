/*
 * Stand-in for the Umeng push SDK's PushAgent: the served AAR (com.umeng.sdk:push) fails this JVM's
 * verification. A push service is not rebuilt: this keeps the handlers the app registers, and
 * deliverCustomMessage / clickNotification hand them a message as the push service would.
 */
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class PushAgent {
    private static PushAgent sInstance;
    private final Context mContext;
    private int mMuteDurationSeconds;
    private UmengMessageHandler mMessageHandler;
    private UmengNotificationClickHandler mNotificationClickHandler;

    private PushAgent(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushAgent(context);
        }
        return sInstance;
    }

    /**
     * Empty here; the Umeng SDK records the app start.
     */
    public void onAppStart() {
    }

    public void setMuteDurationSeconds(int seconds) {
        mMuteDurationSeconds = seconds;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        mMessageHandler = handler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        mNotificationClickHandler = handler;
    }

    /** No push service is reachable here, so registration fails at once. */
    public void register(IUmengRegisterCallback callback) {
        // Always reports failure here; the Umeng SDK registers with its push service and passes
        // the device token to onSuccess.
        callback.onFailure("no push service", "stand-in");
    }

    /** The push service's part: a custom message arrives. */
    public void deliverCustomMessage(UMessage msg) {
        if (mMessageHandler != null) {
            mMessageHandler.dealWithCustomMessage(mContext, msg);
        }
    }

    /** The push service's part: the user clicks a notification. */
    public void clickNotification(UMessage msg) {
        if (mNotificationClickHandler != null) {
            mNotificationClickHandler.handleMessage(mContext, msg);
        }
    }
}
