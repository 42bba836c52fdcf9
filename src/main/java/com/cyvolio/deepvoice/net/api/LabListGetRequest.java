/*
 * Builds a label list GET URL for a given type, always page 1 with 10 items.
 */
package com.cyvolio.deepvoice.net.api;

import com.android.volley.VolleyError;
import com.cyvolio.deepvoice.net.apirequest.BaseGetApiRequest;

public class LabListGetRequest extends BaseGetApiRequest {

    private String type;

    public LabListGetRequest(String type) {
        this.type = type;
    }

    @Override
    public String initUrl() {
        StringBuilder sb = new StringBuilder();
        sb.append("http://api.backend.example/v1").append("/label/list?type=%s&page=1&page_size=10");

        // The type value replaces %s in the template; String.format writes a null type as the text
        // null.
        return String.format(sb.toString(), type);
    }

    @Override
    public void handleMessage(String data) {

    }

    @Override
    public void handleError(int code, VolleyError error) {

    }

}
