/*
 * Describes a file by path, name, description and an MD5 string.
 */
package com.cyvolio.deepvoice.bean;

import com.cyvolio.deepvoice.net.NoObfuscationClassBase;

import java.io.Serializable;

public class FileInfo extends NoObfuscationClassBase implements Serializable {
    public String path;
    public String name;
    public String description;
    public String fileMd5;

    /**
     * Sets path and name only; description and fileMd5 stay null until assigned.
     */
    public FileInfo(String path, String name) {
        this.path = path;
        this.name = name;
    }
}
