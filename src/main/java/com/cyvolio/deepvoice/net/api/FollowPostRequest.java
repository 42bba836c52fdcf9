/*
 * Form-encoded POST that makes one user follow another, sending both ids as user_id and
 * related_user_id; FollowDeleteRequest sends the same pair to reverse it.
 */
package com.cyvolio.deepvoice.net.api;

import com.android.volley.VolleyError;
import com.cyvolio.deepvoice.net.UrlConstants;
import com.cyvolio.deepvoice.net.apirequest.BasePostApiRequest;

/**
 * 关注用户
 */

public class FollowPostRequest extends BasePostApiRequest {
    private long userId; //用户id
    private long followedUserId;//关注的用户id

    public FollowPostRequest(long userId, long followedUserId) {
        this.userId = userId;
        this.followedUserId = followedUserId;
    }

    @Override
    public String initUrl() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(UrlConstants.BASE_HOST).append("/follow");
        return stringBuilder.toString();
    }


    @Override
    public String initRequest() {
        StringBuilder sb = new StringBuilder();
        sb.append("user_id=").append(userId);
        // Longs need no encoding; e.g. ids 3 and 8 give user_id=3&related_user_id=8.
        sb.append("&related_user_id=").append(followedUserId);
        return sb.toString();
    }

    @Override
    public void handleMessage(String response) {
    }

    @Override
    public void handleError(int code, VolleyError error) {
    }

    /**
     * Declares the form encoding that the key=value body from initRequest relies on.
     */
    @Override
    public String initContentType() {
        return "application/x-www-form-urlencoded";
    }
}
