/*
 * Looks up the user bound to a device id and an app id through a GET query to the device/user
 * path.
 */
package com.cyvolio.deepvoice.net.api;

import com.android.volley.VolleyError;
import com.cyvolio.deepvoice.net.apirequest.BaseGetApiRequest;
import com.cyvolio.deepvoice.utils.XLLog;

public class UserDevApiRequest extends BaseGetApiRequest {

    private static final String TAG = UserDevApiRequest.class.getSimpleName();

    private String appId;
    private String devId;
    public UserDevApiRequest(String appId, String devId) {
        this.appId = appId;
        this.devId = devId;
    }

    @Override
    public String initUrl() {
        StringBuilder stringBuilder = new StringBuilder();
        // For example, device "d1" and app "a1" give "?device_id=d1&app_id=a1".
        stringBuilder.append("http://api.speechapp.example/v1").append("/device/user").append("?" +
                "device_id=" + devId + "&app_id=" + appId);
        // The message text says UserCodeApiRequest, but TAG is this class's own name, so filter by
        // TAG to tell the two apart.
        XLLog.t(TAG, "UserCodeApiRequest initUrl:" + stringBuilder.toString());
        return stringBuilder.toString();
    }

    @Override
    public void handleMessage(String response) {

    }

    @Override
    public void handleError(int errorCode, VolleyError error) {

    }
}
