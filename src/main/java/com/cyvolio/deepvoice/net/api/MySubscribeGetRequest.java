/*
 * GET request for the accounts a user follows, one page at a time; the constructor only stores the
 * values and initUrl formats them into the follow-list query.
 */
package com.cyvolio.deepvoice.net.api;

import com.android.volley.VolleyError;
import com.cyvolio.deepvoice.net.apirequest.BaseGetApiRequest;
import com.cyvolio.deepvoice.utils.XLLog;

/**
 * 我关注的公众号
 */
public class MySubscribeGetRequest extends BaseGetApiRequest {

    private static final String TAG = MySubscribeGetRequest.class.getSimpleName();

    private long user_id;
    private long page;
    private int page_size;

    public MySubscribeGetRequest(long user_id, long page, int page_size) {
        this.user_id = user_id;
        this.page = page;
        this.page_size = page_size;
    }

    @Override
    public String initUrl() {
        // With user 3, page 2 and size 20 the query ends user_id=3&page=2&page_size=20; the URL is
        // logged before it is handed back.
        String url = "http://api.backend.example/v1/weixin/subscription/follow/list?user_id=%d&page=%d&page_size=%d";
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
