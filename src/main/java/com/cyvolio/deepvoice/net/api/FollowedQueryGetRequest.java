/*
 * GET request that asks whether one user follows another, using the same user_id and
 * related_user_id pair as the follow and unfollow requests.
 */
package com.cyvolio.deepvoice.net.api;

import com.android.volley.VolleyError;
import com.cyvolio.deepvoice.net.UrlConstants;
import com.cyvolio.deepvoice.net.apirequest.BaseGetApiRequest;

public class FollowedQueryGetRequest extends BaseGetApiRequest {
    private long userId; //用户id
    private long followedId;//关注的用户id

    public FollowedQueryGetRequest(long userId, long followedId) {
        this.userId = userId;
        this.followedId = followedId;
    }

    @Override
    public String initUrl() {
        StringBuilder stringBuilder = new StringBuilder();
        // The query is built over two appends; e.g. ids 3 and 8 give
        // /follow/status?user_id=3&related_user_id=8.
        stringBuilder.append(UrlConstants.BASE_HOST).append("/follow/status?").append("user_id=").append(userId);
        stringBuilder.append("&related_user_id=").append(followedId);
        return stringBuilder.toString();
    }

    @Override
    public void handleMessage(String response) {

    }

    @Override
    public void handleError(int code, VolleyError error) {

    }
}
