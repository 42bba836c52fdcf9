/*
 * Activity that WeChat opens to return the result of a request sent through WXBiz.api; it hands
 * its intent to api.handleIntent, which calls back onReq or onResp. Only a successful auth
 * response is acted on, by forwarding its code to WXBiz.onAuthSuccess. Every response, success or
 * failure, ends by finishing the activity, and resume and pause are reported to umeng analytics as
 * page start and end.
 */
package com.cyvolio.deepvoice.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.umeng.analytics.MobclickAgent;
import com.cyvolio.deepvoice.config.AiActivity;
import com.cyvolio.deepvoice.utils.XLLog;

public class WXEntryActivity extends AiActivity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // api is static and null until WXBiz.getInstance has run in this process; without it the
        // intent is not handled and the activity stays open, since finish is called only from
        // onResp.
        if (WXBiz.api != null) {
            WXBiz.api.handleIntent(getIntent(), this);
        }
    }


    @Override
    public void onReq(BaseReq baseReq) {
        switch (baseReq.getType()) {
            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
                //从微信消息返回第三方后，第三方处理完成后调用该接口，微信方处理完成后被唤起的第三方app的OnReq被调用，
                break;
        }
    }

    @Override
    public void onResp(BaseResp baseResp) {
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                //成功
                if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                    SendAuth.Resp resp = ((SendAuth.Resp) baseResp);
                    String code = resp.code;

                    XLLog.i("微信授权成功");
                    //onAuthSuccess
                    WXBiz.getInstance().onAuthSuccess(code);
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                //用户取消
                break;
            case BaseResp.ErrCode.ERR_SENT_FAILED:
                //认证失败
                break;
            default:
                //认证失败
                break;
        }
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newest intent instead of the one that
        // created the activity.
        setIntent(intent);
        // As in onCreate, api is null until WXBiz.getInstance has run.
        if (WXBiz.api != null) {
            WXBiz.api.handleIntent(intent, this);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // umeng
        MobclickAgent.onPageStart( "WXEntryActivity");
    }

    @Override
    public void onPause() {
        super.onPause();
        // umeng
        MobclickAgent.onPageEnd( "WXEntryActivity");
    }
}
