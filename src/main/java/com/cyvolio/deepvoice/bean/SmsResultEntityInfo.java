/*
 * Holds an ok flag plus errcode and sendresult strings.
 */
package com.cyvolio.deepvoice.bean;

import com.cyvolio.deepvoice.net.NoObfuscationClassBase;

import java.io.Serializable;

public class SmsResultEntityInfo extends NoObfuscationClassBase implements Serializable {
    public boolean ok;
    public String errcode;
    public String sendresult;
}
