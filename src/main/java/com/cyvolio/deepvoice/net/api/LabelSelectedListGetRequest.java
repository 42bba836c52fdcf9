/*
 * GET request for the article page under one label for one user; all four values are kept from the
 * constructor and only read when initUrl builds the query.
 */
package com.cyvolio.deepvoice.net.api;

import com.android.volley.VolleyError;
import com.cyvolio.deepvoice.net.apirequest.BaseGetApiRequest;
import com.cyvolio.deepvoice.utils.XLLog;

/**
 * 标签下的文章列表
 */
public class LabelSelectedListGetRequest extends BaseGetApiRequest {

    private static final String TAG = LabelSelectedListGetRequest.class.getSimpleName();

    private long user_id;
    private long label_id;
    private long page;
    private int page_size;

    public LabelSelectedListGetRequest(long user_id, long label_id, long page, int page_size) {
        this.user_id = user_id;
        this.label_id = label_id;
        this.page = page;
        this.page_size = page_size;
    }

    @Override
    public String initUrl() {
        // Order matters: the four %d slots are filled with user_id, label_id, page and page_size;
        // page is a long here, which %d accepts as well as an int.
        String url = "http://api.backend.example/v1/label/selected/list?user_id=%d&label_id=%d&page=%d&page_size=%d";
        String finalUrl = String.format(url, user_id, label_id, page, page_size);
        XLLog.d(TAG, "finalUrl:" + finalUrl);
        return finalUrl;
    }

    @Override
    public void handleMessage(String data) {

    }

    @Override
    public void handleError(int code, VolleyError error) {

    }

}
