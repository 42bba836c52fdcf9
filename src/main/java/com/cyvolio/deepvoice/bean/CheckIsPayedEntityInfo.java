/*
 * Holds an int code and a boolean data flag; it is Serializable.
 */
package com.cyvolio.deepvoice.bean;

import com.cyvolio.deepvoice.net.NoObfuscationClassBase;

import java.io.Serializable;

public class CheckIsPayedEntityInfo extends NoObfuscationClassBase implements Serializable {
    public int code;
    public boolean data;
}
