/*
 * Holds an int code and a long data value; it is Serializable.
 */
package com.cyvolio.deepvoice.bean;

import com.cyvolio.deepvoice.net.NoObfuscationClassBase;

import java.io.Serializable;

public class FollowEntityInfo extends NoObfuscationClassBase implements Serializable {
    public int code;
    public long data;
}
