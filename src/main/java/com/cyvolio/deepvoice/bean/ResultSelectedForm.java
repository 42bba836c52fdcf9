/*
 * Holds a boxed code, one SelectedForm and an error message string.
 */
package com.cyvolio.deepvoice.bean;

import com.cyvolio.deepvoice.net.NoObfuscationClassBase;

import java.io.Serializable;

public class ResultSelectedForm extends NoObfuscationClassBase implements Serializable{
    public Integer code;
    public SelectedForm data;
    public String errorMessage;
}
