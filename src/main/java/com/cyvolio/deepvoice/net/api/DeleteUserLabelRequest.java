/*
 * DELETE request that removes one label from a user, passing both ids in the query string and
 * sending no body.
 */
package com.cyvolio.deepvoice.net.api;

import com.android.volley.VolleyError;
import com.cyvolio.deepvoice.net.UrlConstants;

/**
 * 删除分类
 */

public class DeleteUserLabelRequest extends BaseDeleteApiRequest {
    private long user_id;
    private long selected_id;

    public DeleteUserLabelRequest(long user_id, long selected_id) {
        this.user_id = user_id;
        this.selected_id = selected_id;
    }

    @Override
    public String initUrl() {
        String url = UrlConstants.BASE_HOST + "/user/label?user_id=%d&label_id=%d";//user_id：用户id ; label_id：标签id
        // Each %d takes a long directly, and the selected_id field fills label_id; e.g. user 7 and
        // label 3 give ?user_id=7&label_id=3.
        return String.format(url, user_id, selected_id);
    }

    @Override
    public String initRequest() {
        return null;
    }

    @Override
    public void handleMessage(String response) {

    }

    @Override
    public void handleError(int code, VolleyError error) {

    }
}
