/*
 * Counterpart of UserAddedLabelRequest that asks for the labels a user has not added, with the
 * same user_id, page and page_size query shape.
 */
package com.cyvolio.deepvoice.net.api;

import com.android.volley.VolleyError;
import com.cyvolio.deepvoice.net.apirequest.BaseGetApiRequest;
import com.cyvolio.deepvoice.utils.XLLog;

/**
 * 用户未添加的标签
 */
public class UserUnAddLabelRequest extends BaseGetApiRequest {

    private static final String TAG = UserUnAddLabelRequest.class.getSimpleName();

    private long user_id;
    private int page;
    private int page_size;

    public UserUnAddLabelRequest(long user_id, int page, int page_size) {
        this.user_id = user_id;
        this.page = page;
        this.page_size = page_size;
    }

    @Override
    public String initUrl() {
        // Only the path differs from the added-labels URL; for user 9, page 2, size 30 the query
        // is user_id=9&page=2&page_size=30, logged at debug level.
        String url = "http://api.backend.example/v1/user/label/unadded?user_id=%d&page=%d&page_size=%d";
        String finalUrl = String.format(url, user_id, page, page_size);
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
