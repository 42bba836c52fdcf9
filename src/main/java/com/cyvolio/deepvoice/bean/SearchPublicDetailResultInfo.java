/*
 * Holds a boxed code, a list of SubscribeDataInfo entries and an error message string.
 */
package com.cyvolio.deepvoice.bean;

import com.cyvolio.deepvoice.net.NoObfuscationClassBase;

import java.io.Serializable;
import java.util.List;

public class SearchPublicDetailResultInfo extends NoObfuscationClassBase implements Serializable {
    public Integer code;
    public List<SubscribeDataInfo> data;
    public String errorMessage;

}
