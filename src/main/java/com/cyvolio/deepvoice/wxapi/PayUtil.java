/*
 * Static entry points that start a payment: each wraps its parameter object in the matching
 * IPayBiz implementation and calls pay at once, so no payment object is kept after the call
 * returns. The WeChat path also supplies an IWXAPIEventHandler whose onResp turns the response
 * error code into a long toast on the given activity, while the Alipay path passes no callback.
 */
package com.cyvolio.deepvoice.wxapi;

import android.app.Activity;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.cyvolio.deepvoice.wxapi.biz.AliPayBiz;
import com.cyvolio.deepvoice.wxapi.biz.IPayBiz;
import com.cyvolio.deepvoice.wxapi.biz.WxPayBiz;
import com.cyvolio.deepvoice.wxapi.param.AliPayParam;
import com.cyvolio.deepvoice.wxapi.param.WxPayParam;

public class PayUtil {
    private static final String TAG = PayUtil.class.getSimpleName();

    public static void useAlipay(Activity activity, AliPayParam param) {
        IPayBiz payBiz = new AliPayBiz(activity, param);
        payBiz.pay();
    }

    /**
     * activity is final because the anonymous handler captures it to show the toast.
     */
    public static void useWxpay(final Activity activity, WxPayParam param) {
        IPayBiz payBiz = new WxPayBiz(activity, param, new IWXAPIEventHandler() {
            @Override
            public void onReq(BaseReq baseReq) {

            }

            @Override
            public void onResp(BaseResp baseResp) {
                // Default text for any errCode not matched below, such as a sent failure; a
                // matched code overwrites it and breaks, so exactly one text is shown.
                String result = "发送返回";
                switch (baseResp.errCode) {
                    case BaseResp.ErrCode.ERR_OK:
                        // 成功
                        result = "发送成功";
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        // 取消
                        result = "发送取消";
                        break;
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        // 被拒绝
                        result = "发送被拒绝";
                        break;
                }
                Toast.makeText(activity, result, Toast.LENGTH_LONG).show();
            }
        });
        payBiz.pay();
    }
}
