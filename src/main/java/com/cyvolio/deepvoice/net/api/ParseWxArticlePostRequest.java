/*
 * Posts article HTML to a parse endpoint as a form body with a single field, html_content.
 */
package com.cyvolio.deepvoice.net.api;

import com.android.volley.VolleyError;
import com.cyvolio.deepvoice.net.apirequest.BasePostApiRequest;

public class ParseWxArticlePostRequest extends BasePostApiRequest {

    private String html_content;

    public ParseWxArticlePostRequest(String html_content) {
        this.html_content = html_content;
    }

    @Override
    public String initUrl() {
        return "http://api.backend.example/v1" + "/weixin/article/parse_html";
    }

    @Override
    public String initRequest() {
        StringBuilder sb = new StringBuilder();
        // The content is appended as given, so any encoding the form needs must happen before
        // construction, as GetWxDetailApiRequest does for the detail parse.
        sb.append("html_content=")
                .append(html_content);
        return sb.toString();
    }

    @Override
    public String initContentType() {
        return "application/x-www-form-urlencoded";
    }

    @Override
    public void handleMessage(String data) {

    }

    @Override
    public void handleError(int code, VolleyError error) {

    }
}
