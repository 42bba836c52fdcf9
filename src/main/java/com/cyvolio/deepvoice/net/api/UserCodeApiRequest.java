/*
 * Sends a login code, an app id and a device id as a GET query to the code/user path, with
 * device_type always set to android. Nothing is done with the response here.
 */
package com.cyvolio.deepvoice.net.api;

import com.android.volley.VolleyError;
import com.cyvolio.deepvoice.net.apirequest.BaseGetApiRequest;
import com.cyvolio.deepvoice.utils.XLLog;

public class UserCodeApiRequest extends BaseGetApiRequest {

    private static final String TAG = UserCodeApiRequest.class.getSimpleName();

    private String code;
    private String appId;
    private String devId;
    public UserCodeApiRequest(String code, String appId, String devId) {
        this.code = code;
        this.appId = appId;
        this.devId = devId;
    }

    @Override
    public String initUrl() {
        StringBuilder stringBuilder = new StringBuilder();
        // Parameters are joined in the order code, app_id, device_id, device_type, exactly as the
        // strings were passed in; a null value appears as the text "null".
        stringBuilder.append("http://api.speechapp.example/v1").append("/code/user").append("?" +
                "code=" + code + "&app_id=" + appId + "&device_id=" + devId + "&device_type=android");
        // the login code is left out of the log
        XLLog.t(TAG, "UserCodeApiRequest initUrl: app_id=" + appId + " device_id=" + devId);
        return stringBuilder.toString();
    }

    @Override
    public void handleMessage(String response) {

    }

    @Override
    public void handleError(int errorCode, VolleyError error) {

    }
}
