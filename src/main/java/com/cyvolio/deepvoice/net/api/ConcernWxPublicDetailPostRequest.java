/*
 * Form-encoded POST that follows a public account from its detail page. It sends the user id
 * together with the page HTML, link, weixin id, description, name, cover image id and first
 * article id. Every string field passes through Uri.encode, so arbitrary HTML can travel in the
 * form body without breaking the key=value pairs. The handlers are empty, so the caller's loader
 * sees the outcome.
 */
package com.cyvolio.deepvoice.net.api;

import android.net.Uri;

import com.android.volley.VolleyError;
import com.cyvolio.deepvoice.net.UrlConstants;
import com.cyvolio.deepvoice.net.apirequest.BasePostApiRequest;

/**
 * 详情界面加入订阅
 * 微信搜索
 */
public class ConcernWxPublicDetailPostRequest extends BasePostApiRequest {
    private String html_content;        //公众号的Html
    private long userId;             //用户id
    private String href;                //请求的url
    private String weixin;              //微信号
    private String description;         //描述
    private String name;                //公众号名称
    private String cover_img_id;        //头像文章id
    private long first_article_id;        //头条文章id

    public ConcernWxPublicDetailPostRequest(String html_content, long userId, String href, String weixin, String description, String name, String cover_img_id, long first_article_id) {

        this.html_content = html_content;
        this.userId = userId;
        this.href = href;
        this.weixin = weixin;
        this.description = description;
        this.name = name;
        this.cover_img_id = cover_img_id;
        this.first_article_id = first_article_id;
    }

    @Override
    public String initUrl() {
        return UrlConstants.BASE_HOST + "/weixin/search/follow";
    }

    @Override
    public String initRequest() {
        StringBuilder sb = new StringBuilder();
        // Encoding matters most here, because raw HTML contains &, = and spaces that would
        // otherwise corrupt the form.
        sb.append("html_content=").append(Uri.encode(html_content));
        sb.append("&user_id=").append(userId);
        sb.append("&href=").append(Uri.encode(href));
        sb.append("&weixin=").append(Uri.encode(weixin));
        sb.append("&description=").append(Uri.encode(description));
        sb.append("&name=").append(Uri.encode(name));
        sb.append("&cover_img_id=").append(Uri.encode(cover_img_id));
        // first_article_id is a long and is appended without encoding; cover_img_id, despite its
        // name, is a String and is encoded.
        sb.append("&first_article_id=").append(first_article_id);
        return sb.toString();
    }

    @Override
    public void handleMessage(String response) {

    }

    @Override
    public void handleError(int code, VolleyError error) {

    }

    @Override
    public String initContentType() {
        return "application/x-www-form-urlencoded";
    }
}
