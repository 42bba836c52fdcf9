/*
 * Holds a boxed subscription id and a list of WeixinArticleDataInfo entries.
 */
package com.cyvolio.deepvoice.bean;

import com.cyvolio.deepvoice.net.NoObfuscationClassBase;

import java.io.Serializable;
import java.util.List;

public class PublicAccountInfo extends NoObfuscationClassBase implements Serializable{
    public Long subscriptionId;
    public List<WeixinArticleDataInfo> weixinArticleFormList;
}
