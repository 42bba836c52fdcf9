/*
 * Builds a GET for one user's record, keyed by the numeric id given at construction.
 */
package com.cyvolio.deepvoice.net.api;

import com.android.volley.VolleyError;
import com.cyvolio.deepvoice.net.apirequest.BaseGetApiRequest;

public class UserInfoGetRequest extends BaseGetApiRequest {

    private long userId;

    public UserInfoGetRequest(long userId) {
        this.userId = userId;
    }

    @Override
    public String initUrl() {
        StringBuilder stringBuilder = new StringBuilder();
        // The long id is appended in decimal; for example, 42 gives "?user_id=42".
        stringBuilder.append("http://api.speechapp.example/v1").append("/user").append("?" + "user_id=" + userId);
        return stringBuilder.toString();
    }

    @Override
    public void handleMessage(String response) {

    }

    @Override
    public void handleError(int errorCode, VolleyError error) {

    }
}
