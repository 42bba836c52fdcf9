/*
 * WeChat variant of IPayBiz: pay copies the WxPayParam fields into a PayReq and sends it through a
 * WeChat API handle, while query and refund return 0. The handle is static, created once from the
 * first instance's activity and app_id, and is separate from WXBiz.api.
 */
package com.cyvolio.deepvoice.wxapi.biz;

import android.app.Activity;
import android.util.Log;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.cyvolio.deepvoice.wxapi.param.PayParam;
import com.cyvolio.deepvoice.wxapi.param.WxPayParam;

public class WxPayBiz implements IPayBiz {
    private static final String TAG = WxPayBiz.class.getSimpleName();

    private Activity activity;
    private PayParam param;
    private IWXAPIEventHandler handler;

    /**
     * Shared by every WxPayBiz instance for the life of the process.
     */
    private static IWXAPI api;

    public WxPayBiz(Activity activity, PayParam param, IWXAPIEventHandler handler) {
        this.activity = activity;
        this.param = param;
        this.handler = handler;

        // Later instances reuse the existing handle even if their param carries a different
        // app_id.
        if (api == null) {
            api = WXAPIFactory.createWXAPI(activity, param.app_id, false);
        }
    }

    @Override
	public void pay() {
		// A param of any other PayParam type is only logged, so no request is sent.
		if (param instanceof WxPayParam) {
			WxPayParam wxPayParam = (WxPayParam) param;
			PayReq request = new PayReq();
			request.appId = wxPayParam.app_id;
			request.partnerId = wxPayParam.partnerId;
			request.prepayId= wxPayParam.prepayId;
			request.packageValue = wxPayParam.packageValue;
			request.nonceStr= wxPayParam.nonceStr;
			request.timeStamp= wxPayParam.timestamp;
			request.sign= wxPayParam.sign;
            api.sendReq(request);
        } else {
            Log.e(TAG, "传入参数类型必须为WxPayParam");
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
