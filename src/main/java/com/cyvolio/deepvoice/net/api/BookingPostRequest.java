/*
 * Form-encoded POST that books one selected item for a user; both ids are public fields, so
 * callers can read them back from the request object.
 */
package com.cyvolio.deepvoice.net.api;

import com.android.volley.VolleyError;
import com.cyvolio.deepvoice.net.UrlConstants;
import com.cyvolio.deepvoice.net.apirequest.BasePostApiRequest;

/**
 * 预定请求
 */

public class BookingPostRequest extends BasePostApiRequest {
    public long selectedId;
    public long userId;

    public BookingPostRequest(long selectedId, long userId) {
        this.selectedId = selectedId;
        this.userId = userId;
    }

    @Override
    public String initUrl() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(UrlConstants.BASE_HOST).append("/booking");
        return stringBuilder.toString();
    }


    @Override
    public String initRequest() {
        StringBuilder sb = new StringBuilder();
        // The body lists selected_id before user_id; e.g. ids 12 and 4 give
        // selected_id=12&user_id=4, and the longs need no encoding.
        sb.append("selected_id=").append(selectedId);
        sb.append("&user_id=").append(userId);
        return sb.toString();
    }

    @Override
    public void handleMessage(String response) {
    }

    @Override
    public void handleError(int code, VolleyError error) {
    }

    /**
     * Matches the form body built in initRequest.
     */
    @Override
    public String initContentType() {
        return "application/x-www-form-urlencoded";
    }
}
