/*
 * Requests a fixed first page of the speaker list, ten entries per page, and handles neither the
 * response nor errors.
 */
package com.cyvolio.deepvoice.net.api;

import com.android.volley.VolleyError;
import com.cyvolio.deepvoice.net.apirequest.BaseGetApiRequest;

public class SpeakerGetRequest extends BaseGetApiRequest {
    @Override
    public String initUrl() {
        StringBuilder stringBuilder = new StringBuilder();
        // Paging is hard-coded, so later pages or a larger page size can't be asked for through
        // this class.
        stringBuilder.append("http://api.speechapp.example/v1").append("/speak/list").append("?" + "page=1" + "&page_size=10");
        return stringBuilder.toString();
    }

    @Override
    public void handleMessage(String response) {

    }

    @Override
    public void handleError(int errorCode, VolleyError error) {

    }
}
