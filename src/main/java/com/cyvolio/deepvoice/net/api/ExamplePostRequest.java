/*
 * Template POST request that sends a fixed JSON body to the base host and declares
 * application/json to match it.
 */
package com.cyvolio.deepvoice.net.api;

import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.cyvolio.deepvoice.net.UrlConstants;
import com.cyvolio.deepvoice.net.apirequest.BasePostApiRequest;

/**
 * POST接口的例子
 */

public class ExamplePostRequest extends BasePostApiRequest {
    private String platform;
    private String versionCode;

    /**
     * 例子
     */
    public ExamplePostRequest(String platform, String pkgName, String localPath, String versionCode) {
        this.platform = platform;
        this.versionCode = versionCode;
    }

    @Override
    public String initUrl() {
        return UrlConstants.BASE_HOST;
    }

    /**
     * 创建参数
     */
    @Override
    public String initRequest() {
        // Gson's JsonObject serialises to a compact object whose androidVersion and channel keys
        // appear in insertion order.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("androidVersion", "android 3.1.1");
        jsonObject.addProperty("channel", "examplechannel");
        return jsonObject.toString();
    }

    @Override
    public void handleMessage(String response) {

    }

    @Override
    public void handleError(int code, VolleyError error) {

    }

    /**
     * Must stay application/json while initRequest returns JSON; switching to form encoding would
     * also require a key=value body.
     */
    @Override
    public String initContentType() {
        return "application/json";
    }

}
