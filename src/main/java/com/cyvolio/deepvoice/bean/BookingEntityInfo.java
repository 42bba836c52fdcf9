/*
 * Holds an int code and a long data value, with no behavior of its own.
 */
package com.cyvolio.deepvoice.bean;

import com.cyvolio.deepvoice.net.NoObfuscationClassBase;

public class BookingEntityInfo extends NoObfuscationClassBase {
    public int code;
    public long data;
}
