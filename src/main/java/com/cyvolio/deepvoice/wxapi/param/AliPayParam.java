/*
 * Adds to the shared app_id a builder that turns it into the query string; a null app_id yields
 * "app_id=null" through string concatenation.
 */
package com.cyvolio.deepvoice.wxapi.param;

/**
 * Alipay order parameters.
 */
public class AliPayParam extends PayParam {

    /**
     * The order parameters as a query string, e.g. "app_id=2016".
     */
    public String buildOrderParam() {
        return "app_id=" + app_id;
    }
}
