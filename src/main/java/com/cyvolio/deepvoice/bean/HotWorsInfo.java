/*
 * Holds a boxed code, a String array and an error message string.
 */
package com.cyvolio.deepvoice.bean;

import com.cyvolio.deepvoice.net.NoObfuscationClassBase;

import java.io.Serializable;

public class HotWorsInfo extends NoObfuscationClassBase implements Serializable {
    public Integer code;
    public String[] data;
    public String errorMessage;
}
