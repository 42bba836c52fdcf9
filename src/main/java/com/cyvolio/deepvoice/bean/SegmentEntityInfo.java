/*
 * Holds a url, an id string and an int status.
 */
package com.cyvolio.deepvoice.bean;

import com.cyvolio.deepvoice.net.NoObfuscationClassBase;

import java.io.Serializable;

public class SegmentEntityInfo extends NoObfuscationClassBase implements Serializable {
    public String url;
    public String id;
    public int status;
}
