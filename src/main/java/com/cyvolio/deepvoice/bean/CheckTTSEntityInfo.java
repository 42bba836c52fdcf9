/*
 * Holds an int code and a String data value; it is Serializable.
 */
package com.cyvolio.deepvoice.bean;

import com.cyvolio.deepvoice.net.NoObfuscationClassBase;

import java.io.Serializable;

public class CheckTTSEntityInfo extends NoObfuscationClassBase implements Serializable {
    public int code;
    public String data;
}
