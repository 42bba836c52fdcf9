/*
 * POST request that unfollows a user by sending the follower and followed ids to the follow delete
 * endpoint.
 */
package com.cyvolio.deepvoice.net.api;

import com.android.volley.VolleyError;
import com.cyvolio.deepvoice.net.UrlConstants;
import com.cyvolio.deepvoice.net.apirequest.BasePostApiRequest;

/**
 * 取消关注接口
 */
public class FollowDeleteRequest extends BasePostApiRequest {
    private long userId;
    private long followedId;

    public FollowDeleteRequest(long userId, long followedId) {
        this.userId = userId;
        this.followedId = followedId;
    }

    @Override
    public String initUrl() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(UrlConstants.BASE_HOST).append("/follow/delete");
        return stringBuilder.toString();
    }

    @Override
    public String initRequest() {
        // The body is form-style, e.g. user_id=3&related_user_id=8 for ids 3 and 8; unlike
        // FollowPostRequest, this class does not override initContentType, so the base class
        // decides the content type.
        StringBuilder sb = new StringBuilder();
        sb.append("user_id=").append(userId);
        sb.append("&related_user_id=").append(followedId);
        return sb.toString();
    }

    @Override
    public void handleMessage(String response) {

    }

    @Override
    public void handleError(int code, VolleyError error) {

    }
}
