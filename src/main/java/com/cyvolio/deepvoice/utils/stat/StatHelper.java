/*
 * Thin static wrappers over Umeng's MobclickAgent event calls.
 */
package com.cyvolio.deepvoice.utils.stat;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * Reports user actions to Umeng analytics.
 */
public class StatHelper {

    public static void onEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    /**
     * The map carries attribute pairs that are reported along with the event.
     */
    public static void onEvent(Context context, String eventId, HashMap<String, String> map) {
        MobclickAgent.onEvent(context, eventId, map);
    }
}
