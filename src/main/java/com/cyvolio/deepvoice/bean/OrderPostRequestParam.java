/*
 * Holds order request fields: ids, type, a double amount, a count, a channel and device info.
 */
package com.cyvolio.deepvoice.bean;

import com.cyvolio.deepvoice.net.NoObfuscationClassBase;

public class OrderPostRequestParam extends NoObfuscationClassBase {
    public long userId;
    public int type;
    public double amount;
    public int count;
    public String channel;
    public String deviceInfo;
    public long goodsId;
}
