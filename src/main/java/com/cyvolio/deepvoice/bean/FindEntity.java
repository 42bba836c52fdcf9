/*
 * Pairs an Integer type tag with an untyped object payload.
 */
package com.cyvolio.deepvoice.bean;

import com.cyvolio.deepvoice.net.NoObfuscationClassBase;

import java.io.Serializable;

public class FindEntity extends NoObfuscationClassBase implements Serializable {
    public Integer type;
    public Object object;

    /**
     * Stores both values as given; readers must cast object to whatever type the tag implies.
     */
    public FindEntity(Integer type, Object object) {
        this.type = type;
        this.object = object;
    }
}
