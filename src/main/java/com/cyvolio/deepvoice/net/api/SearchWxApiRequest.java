/*
 * Fetches an arbitrary URL and rebroadcasts the raw body on the default EventBus as a
 * PostHtmlEvent tagged with the type given at construction, so subscribers can tell which request
 * it came from.
 */
package com.cyvolio.deepvoice.net.api;

import com.android.volley.VolleyError;
import com.cyvolio.deepvoice.event.PostHtmlEvent;
import com.cyvolio.deepvoice.net.apirequest.BaseGetApiRequest;

import de.greenrobot.event.EventBus;

public class SearchWxApiRequest extends BaseGetApiRequest {

    private static final String TAG = SearchWxApiRequest.class.getSimpleName();
    private String url;
    private int type;

    public SearchWxApiRequest(String url, int type) {
        this.url = url;
        this.type = type;
    }

    @Override
    public String initUrl() {
        return url;
    }

    @Override
    public void handleMessage(String response) {
        // Posts even an empty body. Errors post nothing, so a subscriber waiting for an event
        // never receives one.
        EventBus.getDefault().post(new PostHtmlEvent(response, type));
    }

    @Override
    public void handleError(int errorCode, VolleyError error) {
    }
}
