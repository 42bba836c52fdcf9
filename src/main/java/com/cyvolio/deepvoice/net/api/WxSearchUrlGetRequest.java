/*
 * Picks one of two subscription search paths by type and sends a plain GET with no parameters.
 */
package com.cyvolio.deepvoice.net.api;

import com.android.volley.VolleyError;
import com.cyvolio.deepvoice.net.apirequest.BaseGetApiRequest;

public class WxSearchUrlGetRequest extends BaseGetApiRequest {

    private int type;

    public WxSearchUrlGetRequest(int type) {
        this.type = type;
    }

    @Override
    public String initUrl() {
        StringBuilder stringBuilder = new StringBuilder();
        // Only 1 selects the subscription path. Every other value, including 0 and negatives,
        // falls through to the article path.
        if (type == 1) {
            stringBuilder.append("http://api.speechapp.example/v1").append("/weixin/subscription/sogou");
        } else {
            stringBuilder.append("http://api.speechapp.example/v1").append("/weixin/subscription/article/sogou");
        }

        return stringBuilder.toString();
    }

    @Override
    public void handleMessage(String response) {

    }

    @Override
    public void handleError(int errorCode, VolleyError error) {

    }
}
