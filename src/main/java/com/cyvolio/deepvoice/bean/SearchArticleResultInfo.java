/*
 * Holds a boxed code, a WeixinArticlePageInfo payload and an error message string.
 */
package com.cyvolio.deepvoice.bean;

import com.cyvolio.deepvoice.net.NoObfuscationClassBase;

import java.io.Serializable;

public class SearchArticleResultInfo extends NoObfuscationClassBase implements Serializable {
    public Integer code;
    public WeixinArticlePageInfo data;
    public String errorMessage;
}
