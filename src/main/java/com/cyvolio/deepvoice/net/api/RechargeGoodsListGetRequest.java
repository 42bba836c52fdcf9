/*
 * Requests the goods list with op_type 1 from a fixed URL, always page 1 with up to 100 items; it
 * takes no parameters.
 */
package com.cyvolio.deepvoice.net.api;

import com.android.volley.VolleyError;
import com.cyvolio.deepvoice.net.apirequest.BaseGetApiRequest;

public class RechargeGoodsListGetRequest extends BaseGetApiRequest {

    @Override
    public String initUrl() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("http://api.backend.example/v1").append("/apple/goods/list?op_type=1&page=1&page_size=100");
        return stringBuilder.toString();
    }

    @Override
    public void handleMessage(String data) {
    }

    @Override
    public void handleError(int code, VolleyError error) {

    }
}
