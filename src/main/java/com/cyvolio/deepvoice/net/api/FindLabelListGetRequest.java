/*
 * GET request for a page of labels: initUrl fills page and page_size into a fixed query that also
 * sets type=find.
 */
package com.cyvolio.deepvoice.net.api;

import com.android.volley.VolleyError;
import com.cyvolio.deepvoice.net.apirequest.BaseGetApiRequest;
import com.cyvolio.deepvoice.utils.XLLog;

/**
 * 发现页的兴趣标签
 */
public class FindLabelListGetRequest extends BaseGetApiRequest {

    private static final String TAG = FindLabelListGetRequest.class.getSimpleName();

    private int page;
    private int page_size;

    public FindLabelListGetRequest(int page, int page_size) {
        this.page = page;
        this.page_size = page_size;
    }

    @Override
    public String initUrl() {
        // The values go in unchecked, so page 2 and size 20 give page=2&page_size=20; the finished
        // URL is logged at debug level.
        String url = "http://api.backend.example/v1/label/list?type=find&page=%d&page_size=%d";
        String finalUrl = String.format(url, page, page_size);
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
