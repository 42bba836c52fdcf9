/*
 * Posts a user's label ids as a form body to the user label endpoint.
 */
package com.cyvolio.deepvoice.net.api;

import com.android.volley.VolleyError;
import com.cyvolio.deepvoice.net.apirequest.BasePostApiRequest;

public class LabelsPostRequest extends BasePostApiRequest {

    private long userId;
    /**
     * Sent as one text value, so any separator between ids must already be in the string the
     * caller passes.
     */
    private String labelIds;

    public LabelsPostRequest(long userId, String labelIds) {
        this.userId = userId;
        this.labelIds = labelIds;
    }

    @Override
    public String initUrl() {
        return "http://api.backend.example/v1" + "/user/label/ids";
    }

    @Override
    public String initRequest() {
        StringBuilder sb = new StringBuilder();
        // For user 5 the body reads user_id=5&label_ids= followed by the given text. Its
        // key=value&key=value shape is why initContentType must stay form-urlencoded.
        sb.append("user_id=").append(userId)
                .append("&label_ids=").append(labelIds);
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
