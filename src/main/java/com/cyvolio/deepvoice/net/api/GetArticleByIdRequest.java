/*
 * GET request that fetches one selected article by its string id.
 */
package com.cyvolio.deepvoice.net.api;

import com.android.volley.VolleyError;
import com.cyvolio.deepvoice.net.UrlConstants;
import com.cyvolio.deepvoice.net.apirequest.BaseGetApiRequest;

/**
 * 获取推荐文章
 */

public class GetArticleByIdRequest extends BaseGetApiRequest {
    private String id;

    public GetArticleByIdRequest(String id) {
        this.id = id;
    }

    @Override
    public String initUrl() {
        StringBuilder stringBuilder = new StringBuilder();
        // The id is appended as given, without URL encoding, so it must contain no query-reserved
        // characters; e.g. id 55 gives /selected?id=55.
        stringBuilder.append(UrlConstants.BASE_HOST).append("/selected?").append("id=").append(id);
        return stringBuilder.toString();
    }

    @Override
    public void handleMessage(String response) {

    }

    @Override
    public void handleError(int code, VolleyError error) {

    }

}
