/*
 * Form-encoded POST that attaches one label id to a user at the label-ids endpoint; the body pairs
 * user_id with label_ids, and the handlers are empty.
 */
package com.cyvolio.deepvoice.net.api;

import com.android.volley.VolleyError;
import com.cyvolio.deepvoice.net.UrlConstants;
import com.cyvolio.deepvoice.net.apirequest.BasePostApiRequest;

/**
 * 为跟多推荐添加分类信息
 */

public class AddUserLabelPostRequest extends BasePostApiRequest {
    private long userId;
    private long labelId;

    public AddUserLabelPostRequest(long userId, long labelId) {
        this.userId = userId;
        this.labelId = labelId;
    }

    @Override
    public String initUrl() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(UrlConstants.BASE_HOST).append("/user/label/ids");
        return stringBuilder.toString();
    }


    @Override
    public String initRequest() {
        StringBuilder sb = new StringBuilder();
        sb.append("user_id=").append(userId);
        // Only a single id is sent under the plural key label_ids; e.g. user 7 and label 3 give
        // user_id=7&label_ids=3.
        sb.append("&label_ids=").append(labelId);
        return sb.toString();
    }

    @Override
    public void handleMessage(String response) {
    }

    @Override
    public void handleError(int code, VolleyError error) {
    }

    /**
     * Must match the key=value&key=value body from initRequest.
     */
    @Override
    public String initContentType() {
        return "application/x-www-form-urlencoded";
    }
}
