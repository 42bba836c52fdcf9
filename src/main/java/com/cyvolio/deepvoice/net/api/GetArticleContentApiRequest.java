/*
 * GET request for an article's content, looked up by its unique name and scoped to the current
 * user; successful responses are only logged, and errors are ignored.
 */
package com.cyvolio.deepvoice.net.api;

import com.android.volley.VolleyError;
import com.cyvolio.deepvoice.config.DeepVoiceConfig;
import com.cyvolio.deepvoice.net.UrlConstants;
import com.cyvolio.deepvoice.net.apirequest.BaseGetApiRequest;
import com.cyvolio.deepvoice.utils.XLLog;

/**
 * 获取文章内容接口
 */

public class GetArticleContentApiRequest extends BaseGetApiRequest {
    private static final String TAG = GetArticleContentApiRequest.class.getSimpleName();
    private String uniName;

    public GetArticleContentApiRequest(String name) {
        uniName=name;
    }

    @Override
    public String initUrl() {
        StringBuilder sb = new StringBuilder();
        // Defaults to user id 1 when DeepVoiceConfig holds no user info.
        long userId = 1;
        if (DeepVoiceConfig.userInfo != null) {
            userId = DeepVoiceConfig.userInfo.id;
        }
        String urlbase=sb.append(UrlConstants.BASE_HOST).
                append("/file-content/%s?").
                append("user_id=").append(userId).toString();
        // The format runs after the user id is appended, so only the %s path segment is replaced;
        // e.g. name abc and user 4 give /file-content/abc?user_id=4.
        return String.format(urlbase,uniName);
    }

    @Override
    public void handleMessage(String response) {
        XLLog.d(TAG,"response:"+response);
    }

    @Override
    public void handleError(int code, VolleyError error) {

    }

}
