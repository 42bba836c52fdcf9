/*
 * Builds a GET URL that logs a user in with a phone number and a verification code. It always tags
 * the request with device_type=android.
 */
package com.cyvolio.deepvoice.net.api;

import com.android.volley.VolleyError;
import com.cyvolio.deepvoice.net.apirequest.BaseGetApiRequest;

public class MobileVerifyLoginRequest extends BaseGetApiRequest {

    private static final String TAG = MobileVerifyLoginRequest.class.getSimpleName();

    public MobileVerifyLoginRequest(String phone_number, String valid_code){
        this.phone_number = phone_number;
        this.valid_code = valid_code;
    }

    /**
     * Declared after the constructor, but still set by it before initUrl can read them.
     */
    private String phone_number;
    private String valid_code;

    @Override
    public String initUrl() {
        // Values are concatenated straight into the query, so phone 123 and code 9 give
        // phone_number=123&valid_code=9&device_type=android. A null value appears as the text
        // null.
        StringBuilder sb = new StringBuilder();
        sb.append("https://api.backend.example/v1").append("/user/mobile?")
                .append("phone_number=" + this.phone_number)
                .append("&valid_code=" + this.valid_code)
                .append("&device_type=android");
        return sb.toString();
    }

    @Override
    public void handleMessage(String data) {

    }

    @Override
    public void handleError(int code, VolleyError error) {

    }
}
