/*
 * POST request asking for a verification SMS: initRequest builds a form body with the phone
 * number, and initContentType labels it as form-urlencoded.
 */
package com.cyvolio.deepvoice.net.api;

import com.android.volley.VolleyError;
import com.cyvolio.deepvoice.net.apirequest.BasePostApiRequest;

/**
 * 发送短信验证码
 */
public class SmsPostRequest extends BasePostApiRequest {

    private String phoneNumber;

    public SmsPostRequest(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @Override
    public String initUrl() {
        return "https://api.backend.example/v1" + "/sms";
    }

    @Override
    public String initRequest() {
        StringBuilder sb = new StringBuilder();
        // The body is a single field; the number is placed after phone_number= exactly as passed
        // in.
        sb.append("phone_number=").append(phoneNumber);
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
