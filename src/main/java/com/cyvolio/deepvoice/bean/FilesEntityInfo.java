/*
 * Holds a boxed code and a list of FileInfo entries.
 */
package com.cyvolio.deepvoice.bean;

import com.cyvolio.deepvoice.net.NoObfuscationClassBase;

import java.io.Serializable;
import java.util.List;

public class FilesEntityInfo extends NoObfuscationClassBase implements Serializable {
    public Integer code;
    public List<FileInfo> data;
}
