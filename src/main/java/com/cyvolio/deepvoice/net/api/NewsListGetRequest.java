/*
 * Builds the paged news list GET URL from a page number and a page size.
 */
package com.cyvolio.deepvoice.net.api;

import com.android.volley.VolleyError;
import com.cyvolio.deepvoice.net.apirequest.BaseGetApiRequest;

public class NewsListGetRequest extends BaseGetApiRequest {

    private long page;
    private int pageSize;

    public NewsListGetRequest(long page, int pageSize) {
        this.page = page;
        this.pageSize = pageSize;
    }

    @Override
    public String initUrl() {
        StringBuilder sb = new StringBuilder();
        // The numbers are appended as decimal text, so page 3 and pageSize 10 give
        // page=3&page_size=10.
        sb.append("http://api.backend.example/v1").append("/news/list?page=").append(page).append("&page_size=").append(pageSize);

        return sb.toString();
    }

    @Override
    public void handleMessage(String data) {

    }

    @Override
    public void handleError(int code, VolleyError error) {

    }
}
