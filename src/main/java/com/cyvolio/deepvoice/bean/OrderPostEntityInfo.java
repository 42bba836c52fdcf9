/*
 * Holds an int code and an OrderPostDataInfo payload.
 */
package com.cyvolio.deepvoice.bean;

import com.cyvolio.deepvoice.net.NoObfuscationClassBase;

public class OrderPostEntityInfo extends NoObfuscationClassBase {
    public int code;
    public OrderPostDataInfo data;
}
