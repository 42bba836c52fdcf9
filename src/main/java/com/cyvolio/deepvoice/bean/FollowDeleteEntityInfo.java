/*
 * Holds only an int code.
 */
package com.cyvolio.deepvoice.bean;

import com.cyvolio.deepvoice.net.NoObfuscationClassBase;

public class FollowDeleteEntityInfo extends NoObfuscationClassBase {
    public int code;
}
