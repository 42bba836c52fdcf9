/*
 * Requests the listen-type label list from a fixed URL, page 1 with 10 items. This is the same URL
 * that LabListGetRequest builds for type listen.
 */
package com.cyvolio.deepvoice.net.api;

import com.android.volley.VolleyError;
import com.cyvolio.deepvoice.net.apirequest.BaseGetApiRequest;

public class ListenListGetRequest extends BaseGetApiRequest {

    public ListenListGetRequest() {

    }

    @Override
    public String initUrl() {
        return "http://api.backend.example/v1" + "/label/list?type=listen&page=1&page_size=10";
    }

    @Override
    public void handleMessage(String data) {

    }

    @Override
    public void handleError(int code, VolleyError error) {

    }

}
