/*
 * Stand-in for the Alibaba feedback SDK (not served by any registry here). A feedback service is
 * not rebuilt: this keeps what it is given and opens nothing.
 */
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;

import org.json.JSONObject;

public class FeedbackAPI {
    private static Application sApplication;
    private static String sAppKey;
    private static JSONObject sAppExtInfo;

    public static void init(Application application, String appKey) {
        sApplication = application;
        sAppKey = appKey;
    }

    public static void setAppExtInfo(JSONObject extInfo) {
        sAppExtInfo = extInfo;
    }

    /**
     * Opens nothing here; the Alibaba SDK opens its feedback screen.
     */
    public static void openFeedbackActivity() {
    }
}
