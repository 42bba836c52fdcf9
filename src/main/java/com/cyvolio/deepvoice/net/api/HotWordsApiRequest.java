/*
 * Requests hot search terms from a fixed GET URL, always the first page of ten items; it takes no
 * parameters.
 */
package com.cyvolio.deepvoice.net.api;

import com.android.volley.VolleyError;
import com.cyvolio.deepvoice.net.apirequest.BaseGetApiRequest;

public class HotWordsApiRequest extends BaseGetApiRequest {

    private final static String TAG = HotWordsApiRequest.class.getSimpleName();

    @Override
    public String initUrl() {
        return "http://api.backend.example/v1" + "/search/hot/list?page=1&page_size=10";
    }

    @Override
    public void handleMessage(String data) {

    }


    @Override
    public void handleError(int code, VolleyError error) {

    }
}
