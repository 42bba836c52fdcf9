/*
 * Holds an int code and an array of OfficeAccountArticleDataInfo entries.
 */
package com.cyvolio.deepvoice.bean;

import com.cyvolio.deepvoice.net.NoObfuscationClassBase;

import java.io.Serializable;

public class OfficeAccountArticleEntityInfo extends NoObfuscationClassBase implements Serializable{

    public int code;
    public OfficeAccountArticleDataInfo[] data;
}
