/*
 * Stand-in for the Umeng push SDK's message handler (the real SDK cannot load in this JVM).
 * The app overrides dealWithCustomMessage; the push service's part calls it.
 */
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {
    public void dealWithCustomMessage(Context context, UMessage msg) {
    }
}
