/*
 * Holds an int code and a boolean data flag.
 */
package com.cyvolio.deepvoice.bean;

import com.cyvolio.deepvoice.net.NoObfuscationClassBase;

public class FollowedQueryEntityInfo extends NoObfuscationClassBase {
    public int code;
    public boolean data;
}
