/*
 * Builds the GET URL for a paged search of selected items by name. This class does nothing with
 * the response or with errors itself.
 */
package com.cyvolio.deepvoice.net.api;

import com.android.volley.VolleyError;
import com.cyvolio.deepvoice.net.apirequest.BaseGetApiRequest;

public class SearchResultApiRequest extends BaseGetApiRequest {

    private static final String TAG = SearchResultApiRequest.class.getSimpleName();

    private String keywords;
    private long page;
    private int page_size;

    public SearchResultApiRequest(String keywords, long page, int page_size) {
        this.keywords = keywords;
        this.page = page;
        this.page_size = page_size;
    }

    @Override
    public String initUrl() {
        // Arguments are filled in order; for example, ("news", 2, 20) gives
        // name=news&page=2&page_size=20, and %d takes both the long page and the int size.
        return String.format("http://api.speechapp.example/v1/search/selected/list?name=%s&page=%d&page_size=%d", keywords, page, page_size);
    }

    @Override
    public void handleMessage(String response) {

    }

    @Override
    public void handleError(int errorCode, VolleyError error) {

    }
}
