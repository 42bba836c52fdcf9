/*
 * DELETE request that removes one booked item for a user, passing both ids in the query string and
 * sending no body.
 */
package com.cyvolio.deepvoice.net.api;

import com.android.volley.VolleyError;
import com.cyvolio.deepvoice.net.UrlConstants;

/**
 * 删除预定项目
 * 参数： user_id：用户id ；selected_id：预定项目id；
 */

public class FavorateDeleteRequest extends BaseDeleteApiRequest {
    private long user_id;
    private long selected_id;

    public FavorateDeleteRequest(long user_id, long selected_id) {
        this.user_id = user_id;
        this.selected_id = selected_id;
    }

    @Override
    public String initUrl() {
        String url = UrlConstants.BASE_HOST+"/booking/user?user_id=%d&selected_id=%d";//user_id：用户id ；selected_id：预定项目id
        // Both longs fill the %d specifiers in order; e.g. user 4 and item 12 give
        // ?user_id=4&selected_id=12.
        return String.format(url, user_id, selected_id);
    }

    @Override
    public String initRequest() {
        // No body is sent, because everything the server needs is in the URL.
        return null;
    }

    @Override
    public void handleMessage(String response) {

    }

    @Override
    public void handleError(int code, VolleyError error) {

    }
}
