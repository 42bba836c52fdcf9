/*
 * Form-encoded POST that adds a URL, file name, type and recommend text for a user to the
 * collection endpoint. initRequest builds the body and initContentType declares
 * application/x-www-form-urlencoded, so the two must stay in step. The response and error handlers
 * are empty.
 */
package com.cyvolio.deepvoice.net.api;

import android.net.Uri;

import com.android.volley.VolleyError;
import com.cyvolio.deepvoice.net.UrlConstants;
import com.cyvolio.deepvoice.net.apirequest.BasePostApiRequest;

public class AddCollectionPostRequest extends BasePostApiRequest {
    private long userId;
    private String url;
    private String fileName;
    private String label;
    private String recommend;
    private int type;
    public AddCollectionPostRequest(long userId, String url, String fileName, int type,String recommend) {
        this.userId = userId;
        this.url = url;
        this.fileName = fileName;
        this.type = type;
        // labels is always sent empty, because label is private, set to the empty string here and
        // assigned nowhere else.
        label = "";
        this.recommend = recommend;
    }
    @Override
    public String initUrl() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(UrlConstants.BASE_HOST).append("/admin/selected/url");
        return stringBuilder.toString();
    }


    @Override
    public String initRequest() {
        StringBuilder sb = new StringBuilder();
        sb.append("u_id=").append(userId);
        // String fields go through Uri.encode so characters such as & or = cannot split the form;
        // the numeric fields need no encoding.
        sb.append("&url=").append(Uri.encode(url));//url需要编码
        sb.append("&labels=").append(label);//""
        sb.append("&file_name=").append(Uri.encode(fileName));
        sb.append("&type=").append(type);
        sb.append("&recommend=").append(Uri.encode(recommend));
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
