/*
 * Holds a boxed code, an untyped data payload and an error message string.
 */
package com.cyvolio.deepvoice.bean;

import com.cyvolio.deepvoice.net.NoObfuscationClassBase;

import java.io.Serializable;

public class SearchResultInfo extends NoObfuscationClassBase implements Serializable {
    public Integer code;
    public Object data;
    public String errorMessage;
}
