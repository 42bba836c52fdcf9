/*
 * Holds an int code and an array of SubscribeDataInfo entries.
 */
package com.cyvolio.deepvoice.bean;

import com.cyvolio.deepvoice.net.NoObfuscationClassBase;

import java.io.Serializable;

public class RecommendOfficeAccountEntityInfo extends NoObfuscationClassBase implements Serializable {
    public int code;
    public SubscribeDataInfo[] data;
}
