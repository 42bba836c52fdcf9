/*
 * Holds a boxed code, a SearchPublicResultPageInfo payload and an error message string.
 */
package com.cyvolio.deepvoice.bean;

import com.cyvolio.deepvoice.net.NoObfuscationClassBase;

import java.io.Serializable;

public class SearchPublicResultInfo extends NoObfuscationClassBase implements Serializable {
    public Integer code;
    public SearchPublicResultPageInfo data;
    public String errorMessage;
}
