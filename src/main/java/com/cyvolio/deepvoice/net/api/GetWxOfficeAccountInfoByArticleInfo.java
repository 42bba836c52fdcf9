/*
 * Builds a GET URL for the account linked to a selected item, filling user_id and selected_id from
 * the public fields at the moment initUrl runs.
 */
package com.cyvolio.deepvoice.net.api;

import com.android.volley.VolleyError;
import com.cyvolio.deepvoice.net.apirequest.BaseGetApiRequest;

public class GetWxOfficeAccountInfoByArticleInfo extends BaseGetApiRequest {
    /**
     * Public and mutable, so values changed after construction still reach the URL.
     */
    public long userId;
    public long articleId;

    public GetWxOfficeAccountInfoByArticleInfo(long userId, long articleId) {
        this.userId = userId;
        this.articleId = articleId;
    }

    @Override
    public String initUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append("http://api.backend.example/v1").append("/weixin/subscription/selected?user_id=").append(userId).append("&selected_id=").append(articleId);
        return sb.toString();
    }

    @Override
    public void handleMessage(String data) {

    }

    @Override
    public void handleError(int code, VolleyError error) {

    }
}
