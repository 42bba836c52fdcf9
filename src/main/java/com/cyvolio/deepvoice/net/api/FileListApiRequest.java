/*
 * GET request for the first page of the current user's file list; it reads the user id from the
 * global DeepVoiceConfig at the time the URL is built.
 */
package com.cyvolio.deepvoice.net.api;

import com.android.volley.VolleyError;
import com.cyvolio.deepvoice.config.DeepVoiceConfig;
import com.cyvolio.deepvoice.net.UrlConstants;
import com.cyvolio.deepvoice.net.apirequest.BaseGetApiRequest;
import com.cyvolio.deepvoice.utils.XLLog;

/**
 * 获取文件列表接口
 */

public class FileListApiRequest extends BaseGetApiRequest {
    private static final String TAG = FileListApiRequest.class.getSimpleName();

    @Override
    public String initUrl() {
        StringBuilder sb = new StringBuilder();
        // Falls back to user id 1 when no user info is loaded, so the call still produces a
        // well-formed URL.
        long userId = 1;
        if (DeepVoiceConfig.userInfo != null) {
            userId = DeepVoiceConfig.userInfo.id;
        }
        // Paging is fixed at ten items from page 1, so later pages cannot be requested through
        // this class.
        sb.append(UrlConstants.BASE_HOST).
                append("/file?").
                append("user_id=").append(userId).
                append("&page_size=10&page_num=1");
        XLLog.t(TAG, "FileListApiRequest initUrl:" + sb.toString());
        return sb.toString();
    }

    @Override
    public void handleMessage(String response) {

    }

    @Override
    public void handleError(int code, VolleyError error) {

    }

}
