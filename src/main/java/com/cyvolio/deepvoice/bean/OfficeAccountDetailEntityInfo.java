/*
 * Holds an int code and a single SubscribeDataInfo value.
 */
package com.cyvolio.deepvoice.bean;

import com.cyvolio.deepvoice.net.NoObfuscationClassBase;

import java.io.Serializable;

public class OfficeAccountDetailEntityInfo extends NoObfuscationClassBase implements Serializable {
    public int code;
    public SubscribeDataInfo data;
}
