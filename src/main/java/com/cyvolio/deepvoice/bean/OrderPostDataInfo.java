/*
 * Holds the string fields of an order payload, each mapped by field name except one.
 */
package com.cyvolio.deepvoice.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.cyvolio.deepvoice.net.NoObfuscationClassBase;

public class OrderPostDataInfo extends NoObfuscationClassBase {
    public String appid;
    public String noncestr;
    public String order_id;
    public String partnerid;
    public String prepayid;
    public String sign;
    public String timestamp;
    @Expose
    @SerializedName ("package")
    public String packagename;
}
