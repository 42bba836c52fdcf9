/*
 * Form-encoded POST that links a user to an article id at the user label endpoint, sending the
 * article id as selected_id.
 */
package com.cyvolio.deepvoice.net.api;

import com.android.volley.VolleyError;
import com.cyvolio.deepvoice.net.UrlConstants;
import com.cyvolio.deepvoice.net.apirequest.BasePostApiRequest;

/**
 * 文章添加到感兴趣类别
 */

public class ArticleInterestPostRequest extends BasePostApiRequest {
    private long articleId; //文章id
    private long userId;

    public ArticleInterestPostRequest(long userId, long articleId) {
        this.userId = userId;
        this.articleId = articleId;
    }

    @Override
    public String initUrl() {
        return UrlConstants.BASE_HOST + "/user/label";
    }

    @Override
    public String initRequest() {
        StringBuilder sb = new StringBuilder();
        sb.append("user_id=").append(userId);
        // The article id is sent under selected_id, not article_id; e.g. user 5 and article 9 give
        // user_id=5&selected_id=9.
        sb.append("&selected_id=").append(articleId);
        return sb.toString();
    }

    @Override
    public void handleMessage(String response) {
    }

    @Override
    public void handleError(int code, VolleyError error) {

    }

    /**
     * Declares the form encoding that the body from initRequest follows.
     */
    @Override
    public String initContentType() {
        return "application/x-www-form-urlencoded";
    }
}
