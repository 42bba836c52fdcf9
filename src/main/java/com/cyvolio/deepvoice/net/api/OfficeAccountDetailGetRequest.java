/*
 * Builds a GET URL for one account's details, passing the viewing user and the account id.
 */
package com.cyvolio.deepvoice.net.api;

import com.android.volley.VolleyError;
import com.cyvolio.deepvoice.net.apirequest.BaseGetApiRequest;

public class OfficeAccountDetailGetRequest extends BaseGetApiRequest {

    private long officeAccountId;
    private long userId;

    public OfficeAccountDetailGetRequest(long userId, long officeAccountId) {
        this.officeAccountId = officeAccountId;
        this.userId=userId;
    }

    @Override
    public String initUrl() {
        StringBuffer sb = new StringBuffer();
        // The constructor takes userId first, and the query keeps that order. For example, user 4
        // and account 12 give user_id=4&id=12.
        sb.append("http://api.backend.example/v1").append("/weixin/subscription?user_id=").append(userId).append("&id=").append(officeAccountId);
        return sb.toString();
    }

    @Override
    public void handleMessage(String data) {

    }

    @Override
    public void handleError(int code, VolleyError error) {

    }
}
