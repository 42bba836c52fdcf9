/*
 * GET request that polls the text-to-audio generation status for one segment id.
 */
package com.cyvolio.deepvoice.net.api;

import com.android.volley.VolleyError;
import com.cyvolio.deepvoice.net.UrlConstants;
import com.cyvolio.deepvoice.net.apirequest.BaseGetApiRequest;

/**
 *查询TTS生成状态
 */

public class CheckTTSGetRequest extends BaseGetApiRequest {
    private String segId;

    public CheckTTSGetRequest(String segId) {
        this.segId = segId;
    }


    @Override
    public String initUrl() {
        String url = UrlConstants.BASE_HOST + "/txt-mp3?id=%s";
        // The segment id replaces %s verbatim, without URL encoding, so it must already be
        // query-safe; a null id becomes the text null.
        return String.format(url, segId);
    }

    @Override
    public void handleMessage(String response) {

    }

    @Override
    public void handleError(int code, VolleyError error) {

    }
}
