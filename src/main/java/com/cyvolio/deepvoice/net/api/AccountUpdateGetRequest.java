/*
 * GET request that asks the server to update one subscription account by id; its own response and
 * error handlers are empty, so callers read the result through their loader.
 */
package com.cyvolio.deepvoice.net.api;

import com.android.volley.VolleyError;
import com.cyvolio.deepvoice.net.UrlConstants;
import com.cyvolio.deepvoice.net.apirequest.BaseGetApiRequest;

/**
 * 订阅号公众号更新
 */

public class AccountUpdateGetRequest extends BaseGetApiRequest {
    private static final String TAG = AccountUpdateGetRequest.class.getSimpleName();
    private long wxs_id;

    public AccountUpdateGetRequest(long wxs_id) {
        this.wxs_id = wxs_id;
    }

    @Override
    public String initUrl() {
        StringBuilder stringBuilder = new StringBuilder();
        // The long id is appended as is; e.g. 42 yields a URL ending
        // /weixin/subscription/update?wxs_id=42.
        stringBuilder.append(UrlConstants.BASE_HOST).append("/weixin/subscription/update?wxs_id=").append(wxs_id);
        return stringBuilder.toString();
    }

    @Override
    public void handleMessage(String response) {

    }

    @Override
    public void handleError(int code, VolleyError error) {

    }

}
