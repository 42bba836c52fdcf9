package com.cyvolio.deepvoice.iface;

/** 登录回调接口 */
public interface OnLoginListener {
    /** 回调 */
    void onLogin();
}
