/*
 * Posts an account page's HTML, together with the account's listing details, to the detail parse
 * endpoint as one form body. GetWxDetailApiRequest builds it with follow_type 0 to view and 1 to
 * follow, and always with type 0.
 */
package com.cyvolio.deepvoice.net.api;

import android.net.Uri;

import com.android.volley.VolleyError;
import com.cyvolio.deepvoice.net.apirequest.BasePostApiRequest;

public class ParseWxPublicDetailPostRequest extends BasePostApiRequest {
    /**
     * Appended as is by initRequest, unlike the text fields below, so it must arrive already
     * URL-encoded.
     */
    private String html_content;
    private long userId;
    private int follow_type;
    private String href;
    private String weixin;
    private String description;
    private int type;
    private String name;
    private String cover_img_id;
    private long first_article_id;

    public ParseWxPublicDetailPostRequest(String html_content, long userId, int follow_type, String href, String weixin, String description, int type, String name, String cover_img_id, long first_article_id) {
        this.html_content = html_content;
        this.userId = userId;
        this.follow_type = follow_type;
        this.href = href;
        this.weixin = weixin;
        this.description = description;
        this.type = type;
        this.name = name;
        this.cover_img_id = cover_img_id;
        this.first_article_id = first_article_id;
    }

    @Override
    public String initUrl() {
        return "http://api.backend.example/v1" + "/weixin/subscription/detail/parse_html";
    }

    @Override
    public String initRequest() {
        StringBuilder sb = new StringBuilder();
        // Keys follow the field order from html_content to first_article_id. Only href, weixin,
        // description, name and cover_img_id pass through Uri.encode, and the numbers go in as
        // decimal text. Uri.encode turns a space into %20, so a name of a b is sent as a%20b.
        // Letters, digits and -_.!~*'() are kept as they are.
        sb.append("html_content=").append(html_content)
                .append("&user_id=").append(userId)
                .append("&follow_type=").append(follow_type)
                .append("&href=").append(Uri.encode(href))
                .append("&weixin=").append(Uri.encode(weixin))
                .append("&description=").append(Uri.encode(description))
                .append("&type=").append(type)
                .append("&name=").append(Uri.encode(name))
                .append("&cover_img_id=").append(Uri.encode(cover_img_id))
                .append("&first_article_id=").append(first_article_id);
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
