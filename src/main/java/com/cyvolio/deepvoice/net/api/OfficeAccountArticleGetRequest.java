/*
 * GET request for one subscription account's articles, keyed by wxs_id rather than a user; initUrl
 * formats wxs_id, page and page_size into the query.
 */
package com.cyvolio.deepvoice.net.api;

import com.android.volley.VolleyError;
import com.cyvolio.deepvoice.net.apirequest.BaseGetApiRequest;
import com.cyvolio.deepvoice.utils.XLLog;

/**
 * 公众号的文章列表
 */
public class OfficeAccountArticleGetRequest extends BaseGetApiRequest {

    private static final String TAG = OfficeAccountArticleGetRequest.class.getSimpleName();

    private long wxs_id;
    private long page;
    private int page_size;

    public OfficeAccountArticleGetRequest(long wxs_id, long page, int page_size) {
        this.wxs_id = wxs_id;
        this.page = page;
        this.page_size = page_size;
    }

    @Override
    public String initUrl() {
        // For wxs_id 42, page 0 and size 15 this yields wxs_id=42&page=0&page_size=15; nothing
        // checks the values, so negatives pass through as written.
        String url = "http://api.backend.example/v1/weixin/subscription/article/list?wxs_id=%d&page=%d&page_size=%d";
        String finalUrl = String.format(url, wxs_id, page, page_size);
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
