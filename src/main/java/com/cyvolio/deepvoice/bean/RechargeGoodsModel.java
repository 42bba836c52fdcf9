/*
 * Holds a goods entry's id, bookyeaf and money amounts, goodsId string and an isSelected flag that
 * defaults to false.
 */
package com.cyvolio.deepvoice.bean;

import com.cyvolio.deepvoice.net.NoObfuscationClassBase;

import java.io.Serializable;

public class RechargeGoodsModel extends NoObfuscationClassBase implements Serializable {
    public long id;

    public int bookyeaf;

    public int money;

    public boolean isSelected;

    public String goodsId;
}
