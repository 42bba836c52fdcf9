/*
 * Payment operations shared by the Alipay and WeChat implementations, each bound to one parameter
 * object.
 */
package com.cyvolio.deepvoice.wxapi.biz;

public interface IPayBiz {
    void pay();

    int query();

    int refund();
}
