/*
 * GET request that asks whether a user has paid for an item of a given type, with all three values
 * placed in the query string.
 */
package com.cyvolio.deepvoice.net.api;

import com.android.volley.VolleyError;
import com.cyvolio.deepvoice.net.UrlConstants;
import com.cyvolio.deepvoice.net.apirequest.BaseGetApiRequest;

/**
 * 检查是否购买
 */

public class CheckIsPayedGetRequest extends BaseGetApiRequest {

    public long id;
    private int type;
    public long userId;

    public CheckIsPayedGetRequest(int type, long id, long userId) {
        this.type = type;
        this.id = id;
        this.userId = userId;
    }

    @Override
    public String initUrl() {
        StringBuilder stringBuilder = new StringBuilder();
        // Parameter order is type, id, user_id; e.g. type 2, id 30 and user 4 give
        // ?type=2&id=30&user_id=4.
        stringBuilder.append(UrlConstants.BASE_HOST).append("/payed?type=").append(type).append("&id=").append(id).append("&user_id=").append(userId);
        return stringBuilder.toString();
    }

    @Override
    public void handleMessage(String response) {

    }

    @Override
    public void handleError(int code, VolleyError error) {

    }

}
