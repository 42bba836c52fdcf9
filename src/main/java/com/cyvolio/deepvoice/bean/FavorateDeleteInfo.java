/*
 * Holds only a boxed Integer code, null when unset.
 */
package com.cyvolio.deepvoice.bean;

import com.cyvolio.deepvoice.net.NoObfuscationClassBase;

import java.io.Serializable;

public class FavorateDeleteInfo extends NoObfuscationClassBase implements Serializable {
    public Integer code;
}
