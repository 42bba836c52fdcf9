/*
 * Sends a PUT with a form body that unfollows an account on behalf of a user.
 */
package com.cyvolio.deepvoice.net.api;

import com.android.volley.VolleyError;
import com.cyvolio.deepvoice.net.apirequest.BasePutApiRequest;

public class OfficeAccountUnFollowPutRequest extends BasePutApiRequest {


    private long userId;
    private long officeAccountId;

    public OfficeAccountUnFollowPutRequest(long userId, long officeAccountId) {
        this.userId = userId;
        this.officeAccountId = officeAccountId;
    }

    @Override
    public String initUrl() {
        return "http://api.backend.example/v1" + "/weixin/unfollow";
    }

    @Override
    public String initRequest() {
        StringBuilder sb = new StringBuilder();
        // The body matches the follow request, user_id then wxs_id, and only the path differs.
        // Swapping the two URLs would therefore swap follow and unfollow.
        sb.append("user_id=").append(userId)
                .append("&wxs_id=").append(officeAccountId);
        return sb.toString();
    }

    @Override
    public void handleMessage(String data) {

    }

    @Override
    public void handleError(int code, VolleyError error) {

    }

    @Override
    public String initContentType() {
        return "application/x-www-form-urlencoded";
    }
}
