/*
 * Holds an int code and an array of LabelInfo entries.
 */
package com.cyvolio.deepvoice.bean;

import com.cyvolio.deepvoice.net.NoObfuscationClassBase;

public class LabelEntityInfo extends NoObfuscationClassBase {
    public int code;
    public LabelInfo[] data;
}
