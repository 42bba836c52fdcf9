/*
 * Holds a boxed code, a list of LabelModel entries and an error message string.
 */
package com.cyvolio.deepvoice.bean;

import com.cyvolio.deepvoice.net.NoObfuscationClassBase;

import java.io.Serializable;
import java.util.List;

public class LabelListInfo extends NoObfuscationClassBase implements Serializable {
    public Integer code;
    public List<LabelModel> data;
    public String errorMessage;
}
