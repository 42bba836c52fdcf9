/*
 * Posts an order as a form body, with every value read from an OrderPostRequestParam.
 */
package com.cyvolio.deepvoice.net.api;

import com.android.volley.VolleyError;
import com.cyvolio.deepvoice.bean.OrderPostRequestParam;
import com.cyvolio.deepvoice.net.apirequest.BasePostApiRequest;

public class OrderPostRequest extends BasePostApiRequest {
    /**
     * Read only when initRequest runs, so changes made to the param after construction still reach
     * the body. A null param fails at that point.
     */
    private OrderPostRequestParam mParam;

    public OrderPostRequest(OrderPostRequestParam $param) {
        mParam = $param;
    }

    @Override
    public String initUrl() {

        StringBuilder sb = new StringBuilder();
        sb.append("http://api.backend.example/v1").append("/order");

        return sb.toString();
    }

    @Override
    public String initRequest() {
        StringBuilder sb = new StringBuilder();
        // Keys are written in a fixed order: u_id, type, goods_id, amount, count, channel,
        // device_info. Values come from the param as they are, and amount is turned into text
        // through String.valueOf.
        sb.append("&u_id=").append(mParam.userId)
                .append("&type=").append(mParam.type)
                .append("&goods_id=").append(mParam.goodsId)
                .append("&amount=").append(String.valueOf(mParam.amount))
                .append("&count=").append(mParam.count)
                .append("&channel=").append(mParam.channel)
                .append("&device_info=").append(mParam.deviceInfo);

        return sb.toString();
    }

    @Override
    public void handleMessage(String data) {
    }

    @Override
    public String initContentType() {
        return "application/x-www-form-urlencoded";
    }

    @Override
    public void handleError(int code, VolleyError error) {

    }
}
