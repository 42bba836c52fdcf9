/*
 * Asks the API for the content behind a page URL, sent as a single query parameter.
 */
package com.cyvolio.deepvoice.net.api;

import android.net.Uri;

import com.android.volley.VolleyError;
import com.cyvolio.deepvoice.net.apirequest.BaseGetApiRequest;

public class UploadUrlGetRequest extends BaseGetApiRequest {

    private String url;

    public UploadUrlGetRequest(String url) {
        this.url = url;
    }

    @Override
    public String initUrl() {
        StringBuilder stringBuilder = new StringBuilder();
        // Uri.encode escapes reserved characters in the whole URL so it stays one value; for
        // example, "a?b=c" becomes "a%3Fb%3Dc".
        stringBuilder.append("http://api.speechapp.example/v1").append("/url-content").append("?" + "url=" + Uri.encode(url));
        return stringBuilder.toString();
    }

    @Override
    public void handleMessage(String response) {

    }

    @Override
    public void handleError(int errorCode, VolleyError error) {

    }
}
