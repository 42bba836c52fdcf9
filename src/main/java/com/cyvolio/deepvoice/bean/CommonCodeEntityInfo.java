/*
 * Holds an int code and an int data value; it is Serializable.
 */
package com.cyvolio.deepvoice.bean;

import com.cyvolio.deepvoice.net.NoObfuscationClassBase;

import java.io.Serializable;

public class CommonCodeEntityInfo extends NoObfuscationClassBase implements Serializable{
    public int code;
    public int data;
}
