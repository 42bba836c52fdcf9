/*
 * Holds a boxed code, a PublicAccountInfo payload and an error message string.
 */
package com.cyvolio.deepvoice.bean;

import com.cyvolio.deepvoice.net.NoObfuscationClassBase;

import java.io.Serializable;

public class PublicAccountEntity extends NoObfuscationClassBase implements Serializable {
    public Integer code;
    public PublicAccountInfo data;
    public String errorMessage;
}
