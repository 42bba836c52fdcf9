/*
 * Holds a boxed code, a list of SelectedForm items and an error message string.
 */
package com.cyvolio.deepvoice.bean;

import com.cyvolio.deepvoice.net.NoObfuscationClassBase;

import java.io.Serializable;
import java.util.List;

public class ConcernResultForm extends NoObfuscationClassBase implements Serializable {
    public Integer code;
    public List<SelectedForm> data;
    public String errorMessage;
}
