/*
 * Only public strings with no checks: each field name is the key its filler must use, and any
 * field may be null.
 */
package com.cyvolio.deepvoice.wxapi.param;

/**
 * The server's prepay fields, copied one to one into the WeChat PayReq.
 */
public class WxPayParam extends PayParam {
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timestamp;
    public String sign;
}
