/*
 * Base class for the app's events, holding one optional untyped data object, null unless passed
 * in.
 */
package com.cyvolio.deepvoice.event;

import com.cyvolio.deepvoice.net.NoObfuscationClassBase;

/**
 * Describe:底层事件
 */

public class BaseEvent extends NoObfuscationClassBase {

    public Object data;

    public BaseEvent(Object data){
        this.data = data;
    }

    public BaseEvent(){

    }
}
