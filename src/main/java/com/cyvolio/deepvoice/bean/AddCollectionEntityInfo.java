/*
 * Holds an int code and a String data value, with no behavior of its own.
 */
package com.cyvolio.deepvoice.bean;

import com.cyvolio.deepvoice.net.NoObfuscationClassBase;

public class AddCollectionEntityInfo extends NoObfuscationClassBase {
    public int code;
    public String data;
}
