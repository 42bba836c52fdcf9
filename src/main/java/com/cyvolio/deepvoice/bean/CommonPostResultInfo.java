/*
 * Holds only a boxed Integer code, which stays null when unset.
 */
package com.cyvolio.deepvoice.bean;

import com.cyvolio.deepvoice.net.NoObfuscationClassBase;

import java.io.Serializable;

public class CommonPostResultInfo extends NoObfuscationClassBase implements Serializable {
    public Integer code;
}
