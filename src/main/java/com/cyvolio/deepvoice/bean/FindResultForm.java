/*
 * Holds a boxed code, a HomeForm payload and an error message string.
 */
package com.cyvolio.deepvoice.bean;

import com.cyvolio.deepvoice.net.NoObfuscationClassBase;

import java.io.Serializable;

public class FindResultForm extends NoObfuscationClassBase implements Serializable {
    public Integer code;
    public HomeForm data;
    public String errorMessage;
}
