/*
 * Holds a goods entry's id, goods_id string, op_type, price and unit as plain numbers.
 */
package com.cyvolio.deepvoice.bean;

import com.cyvolio.deepvoice.net.NoObfuscationClassBase;

import java.io.Serializable;

public class RechargeGoodsListDataInfo extends NoObfuscationClassBase implements Serializable {
    public long id;
    public String goods_id;
    public int op_type;
    public int price;
    public int unit;
}
