/*
 * Holds an int code and an array of RechargeGoodsListDataInfo entries.
 */
package com.cyvolio.deepvoice.bean;

import com.cyvolio.deepvoice.net.NoObfuscationClassBase;

import java.io.Serializable;

public class RechargeGoodsListEntityInfo extends NoObfuscationClassBase implements Serializable {
    public int code;
    public RechargeGoodsListDataInfo[] data;
}
