/*
 * Template GET request that targets the bare base host and ignores both the response and any
 * error; it shows the minimum a GET subclass must override.
 */
package com.cyvolio.deepvoice.net.api;

import com.android.volley.VolleyError;
import com.cyvolio.deepvoice.net.UrlConstants;
import com.cyvolio.deepvoice.net.apirequest.BaseGetApiRequest;

/**
 * 例子接口
 */

public class ExampleGetRequest extends BaseGetApiRequest {
    private static final String TAG = ExampleGetRequest.class.getSimpleName();

    @Override
    public String initUrl() {
        return UrlConstants.BASE_HOST;
    }

    @Override
    public void handleMessage(String response) {

    }

    @Override
    public void handleError(int code, VolleyError error) {

    }

}
