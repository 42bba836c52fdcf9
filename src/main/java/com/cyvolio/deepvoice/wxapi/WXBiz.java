/*
 * Singleton that owns the WeChat API handle and runs sign-in, sharing and payment through it.
 * getInstance must run before any other call, because it creates the static api and registers
 * APP_ID; WXEntryActivity also reads api and ignores incoming intents while it is null. The three
 * login paths store the caller's listener in one shared field, then either send a request to
 * WeChat or post a request through LoadPresent. The WeChat path finishes later in onAuthSuccess,
 * which reports to whichever listener was stored last, and every server reply is parsed as
 * UserEntityInfo and routed by its code.
 */
package com.cyvolio.deepvoice.wxapi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.cyvolio.deepvoice.R;
import com.cyvolio.deepvoice.bean.UserEntityInfo;
import com.cyvolio.deepvoice.bean.UserInfo;
import com.cyvolio.deepvoice.config.AppConfig;
import com.cyvolio.deepvoice.net.api.MobileVerifyLoginRequest;
import com.cyvolio.deepvoice.net.api.UserCodeApiRequest;
import com.cyvolio.deepvoice.net.api.UserLoginRequest;
import com.cyvolio.deepvoice.net.load.ILoadResponse;
import com.cyvolio.deepvoice.net.load.LoadPresent;
import com.cyvolio.deepvoice.utils.FileUtil;
import com.cyvolio.deepvoice.utils.MiscUtil;
import com.cyvolio.deepvoice.utils.XLLog;
import com.cyvolio.deepvoice.wxapi.param.WxPayParam;

public class WXBiz {
    private static final String TAG = WXBiz.class.getSimpleName();
    private static WXBiz instance;
    // IWXAPI 是第三方app和微信通信的openapi接口
    public static IWXAPI api;
    public static final String APP_ID = "YOUR_WX_APP_ID";

    /**
     * Shared by all login paths: each new call replaces the previous listener, so a reply still
     * pending reaches the newest one.
     */
    private OnUserInfoListener onUserInfoListener;

    public interface OnUserInfoListener {
        void onUserUpdate(UserInfo info);

        void onUserAuth(int code);

        void onNetErr();
    }

    private WXBiz() {
    }

    /**
     * Synchronized so two threads cannot both see instance as null and each create and register an
     * API handle.
     */
    public synchronized static WXBiz getInstance() {
        if (instance == null) {
            instance = new WXBiz();
            api = WXAPIFactory.createWXAPI(AppConfig.getContext(), APP_ID, false);
            // 将该app注册到微信
            api.registerApp(APP_ID);
        }
        return instance;
    }

    public void pay(WxPayParam obj) {
        // The parameter is already typed WxPayParam, so this check is false only for null, which
        // only logs an error.
        if (obj instanceof WxPayParam) {
            WxPayParam param = (WxPayParam) obj;
            // Each PayReq field is copied as is from param; nothing is computed, signed or checked
            // here.
            PayReq request = new PayReq();
            request.appId = param.app_id;
            request.partnerId = param.partnerId;
            request.prepayId = param.prepayId;
            request.packageValue = param.packageValue;
            request.nonceStr = param.nonceStr;
            request.timeStamp = param.timestamp;
            request.sign = param.sign;
            api.sendReq(request);
        } else {
            Log.e(TAG, "传入参数类型必须为WxPayParam");
        }
    }

    /**
     * Only sends the auth request; the answer arrives in WXEntryActivity.onResp, which passes the
     * code to onAuthSuccess, and the listener stored here is the one notified then.
     */
    public void loginByAuth(OnUserInfoListener listener) {
        onUserInfoListener = listener;
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "none";
        api.sendReq(req);
    }

    /**
     * Width and height in pixels of the square thumbnail built from share_logo.
     */
    private static final int THUMB_SIZE = 150;

    public void sharePage(String url, String title, String description, int type) {
        WXWebpageObject wxWebpageObject = new WXWebpageObject();
        wxWebpageObject.webpageUrl = url;

        WXMediaMessage msg = new WXMediaMessage(wxWebpageObject);
        msg.title = title;
        msg.description = description;

        Bitmap bmp = BitmapFactory.decodeResource(AppConfig.getContext().getResources(), R.drawable.share_logo);
        // The full-size decode is recycled right after scaling because only the scaled copy is
        // kept for the message.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
        bmp.recycle();

        msg.thumbData = FileUtil.bmpToByteArray(thumbBmp, true);  // 设置缩略图

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // type 0 shares to a chat session; any other value, for example 1, posts to the timeline.
        req.scene = (type == 0) ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
    }

    private String buildTransaction(final String type) {
        // Gives "webpage" followed by the current millisecond count, so two shares in the same
        // millisecond get the same transaction id.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Posts the mobile number and verification code; code 0 with UserInfo data goes to
     * onUserUpdate, any other UserEntityInfo to onUserAuth with its code, and a failed request to
     * onNetErr, while a reply that is not a UserEntityInfo is dropped.
     */
    public void loginBySms(String mobileNum, String verifyCode, OnUserInfoListener listener) {
        this.onUserInfoListener = listener;
        MobileVerifyLoginRequest request = new MobileVerifyLoginRequest(mobileNum, verifyCode);
        LoadPresent present = new LoadPresent(new ILoadResponse() {
            @Override
            public void setResponse(Object obj) {
                if (obj != null && obj instanceof UserEntityInfo) {
                    UserEntityInfo entityInfo = (UserEntityInfo) obj;
                    if (entityInfo.code == 0 && onUserInfoListener != null && entityInfo.data instanceof UserInfo) {
                        onUserInfoListener.onUserUpdate(entityInfo.data);
                    } else {
                        onUserInfoListener.onUserAuth(entityInfo.code);
                    }
                }
            }

            @Override
            public void setErrorResp() {
                onUserInfoListener.onNetErr();
            }
        });
        present.loadData(request, UserEntityInfo.class, false, 1);
    }

    /**
     * Routes replies exactly like loginBySms, but the request carries no user input.
     */
    public void login(OnUserInfoListener listener) {
        this.onUserInfoListener = listener;
        MiscUtil.getDeviceId(AppConfig.getContext());
        UserLoginRequest userLoginRequest = new UserLoginRequest();
        LoadPresent present = new LoadPresent(new ILoadResponse() {
            @Override
            public void setResponse(Object obj) {
                if (obj != null && obj instanceof UserEntityInfo) {
                    UserEntityInfo entityInfo = (UserEntityInfo) obj;
                    if (entityInfo.code == 0 && onUserInfoListener != null && entityInfo.data instanceof UserInfo) {
                        onUserInfoListener.onUserUpdate(entityInfo.data);
                    } else {
                        onUserInfoListener.onUserAuth(entityInfo.code);
                    }
                }
            }

            @Override
            public void setErrorResp() {
                onUserInfoListener.onNetErr();
            }
        });
        present.loadData(userLoginRequest, UserEntityInfo.class, false, 1);
    }

    /**
     * Called from WXEntryActivity with the WeChat auth code, which is sent to the server with
     * APP_ID and the device id. Code 0 with UserInfo data goes to onUserUpdate, any other answer
     * to onUserAuth with the server code, and a failed request to onNetErr.
     */
    public void onAuthSuccess(final String code) {
        String devId = MiscUtil.getDeviceId(AppConfig.getContext());
        XLLog.d("devID = " + devId);
        UserCodeApiRequest userCodeApiRequest = new UserCodeApiRequest(code, APP_ID, devId);
        LoadPresent present = new LoadPresent(new ILoadResponse() {
            @Override
            public void setResponse(Object obj) {
                if (obj != null && obj instanceof UserEntityInfo) {
                    UserEntityInfo entityInfo = (UserEntityInfo) obj;
                    if (entityInfo.code == 0 && onUserInfoListener != null && entityInfo.data instanceof UserInfo) {
                        onUserInfoListener.onUserUpdate(entityInfo.data);
                    } else if (onUserInfoListener != null) {
                        onUserInfoListener.onUserAuth(entityInfo.code);
                    }
                }
            }

            @Override
            public void setErrorResp() {
                if (onUserInfoListener != null) {
                    onUserInfoListener.onNetErr();
                }
            }
        });
        present.loadData(userCodeApiRequest, UserEntityInfo.class, false, 1);
    }
}
