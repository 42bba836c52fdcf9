/*
 * Calls the login/off path with a GET that carries the stored session cookie. initCookie reads
 * that cookie from the default SharedPreferences each time it is called, so it sends whatever
 * value is saved then.
 */
package com.cyvolio.deepvoice.net.api;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.cyvolio.deepvoice.config.AppConfig;
import com.cyvolio.deepvoice.net.apirequest.BaseGetApiRequest;
import com.cyvolio.deepvoice.utils.XLLog;

public class UserLoginRequest extends BaseGetApiRequest {

    private static final String TAG = UserLoginRequest.class.getSimpleName();

    @Override
    public String initUrl() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("http://api.speechapp.example/v1").append("/user/login/off");
        return stringBuilder.toString();
    }

    @Override
    public String initCookie() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppConfig.getContext());
        // Falls back to an empty string when no "Cookie" key is saved, so the request is still
        // sent, just without a session value.
        String cookie = sharedPreferences.getString("Cookie", "");
        // the session cookie itself is never logged
        XLLog.d("Cookie = " + (TextUtils.isEmpty(cookie) ? "<empty>" : "<hidden>"));
        return cookie;
    }

    @Override
    public void handleMessage(String response) {

    }

    @Override
    public void handleError(int errorCode, VolleyError error) {

    }
}
