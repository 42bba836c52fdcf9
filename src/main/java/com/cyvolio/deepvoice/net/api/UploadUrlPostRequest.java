/*
 * Submits a page URL to the url path as a form-encoded POST, carrying the current user id and the
 * escaped URL.
 */
package com.cyvolio.deepvoice.net.api;

import android.net.Uri;

import com.android.volley.VolleyError;
import com.cyvolio.deepvoice.config.DeepVoiceConfig;
import com.cyvolio.deepvoice.net.apirequest.BasePostApiRequest;

public class UploadUrlPostRequest extends BasePostApiRequest {

    private long user_id;
    private String url;

    public UploadUrlPostRequest(String url) {
        // Defaults to 1 and is replaced by the logged-in id only when DeepVoiceConfig.userInfo is
        // set at construction.
        this.user_id = 1L;
        if (DeepVoiceConfig.userInfo != null) {
            this.user_id = DeepVoiceConfig.userInfo.id;
        }
        this.url = url;
    }

    @Override
    public String initUrl() {

        return "http://api.speechapp.example/v1/url";
    }

    @Override
    public String initRequest() {
        StringBuilder stringBuilder = new StringBuilder();
        // For example, user 7 with the URL "a&b" gives "user_id=7&url=a%26b", so the "&" inside
        // the URL can't split the body.
        stringBuilder.append("user_id=").append(this.user_id)
                .append("&url=").append(Uri.encode(this.url));
        return stringBuilder.toString();
    }

    @Override
    public void handleMessage(String response) {

    }

    @Override
    public void handleError(int errorCode, VolleyError error) {

    }

    @Override
    public String initContentType() {
        return "application/x-www-form-urlencoded";
    }
}
