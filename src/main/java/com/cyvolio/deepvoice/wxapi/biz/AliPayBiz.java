/*
 * Alipay variant of IPayBiz: pay checks that app_id is set and that param is an AliPayParam, then
 * builds its order parameters and starts a background thread. Each failed check only logs an
 * error, and query and refund return 0 without other work.
 */
package com.cyvolio.deepvoice.wxapi.biz;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.cyvolio.deepvoice.wxapi.param.AliPayParam;
import com.cyvolio.deepvoice.wxapi.param.PayParam;

public class AliPayBiz implements IPayBiz {
    private static final String TAG = AliPayBiz.class.getSimpleName();

    private Activity activity;
    private PayParam param;

    public AliPayBiz(Activity activity, PayParam param) {
        this.activity = activity;
        this.param = param;
    }

    @Override
    public void pay() {
        // app_id is checked first, so an AliPayParam with an empty app_id gets the configuration
        // message rather than the type message.
        if (TextUtils.isEmpty(param.app_id)) {
            Log.e(TAG, "请配置支付宝的APPID");
        } else if (param instanceof AliPayParam) {
            AliPayParam aliPayParam = (AliPayParam) param;
            aliPayParam.buildOrderParam();
            new Thread(new Runnable() {
                @Override
                public void run() {
                }
            }).start();
        } else {
            Log.e(TAG, "传入参数类型必须为AliPayParam");
        }
    }

    @Override
    public int query() {
        return 0;
    }

    @Override
    public int refund() {
        return 0;
    }
}
