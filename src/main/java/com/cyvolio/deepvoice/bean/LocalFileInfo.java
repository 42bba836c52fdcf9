/*
 * Holds a file path and a file name.
 */
package com.cyvolio.deepvoice.bean;

import com.cyvolio.deepvoice.net.NoObfuscationClassBase;

public class LocalFileInfo extends NoObfuscationClassBase {
    public String filePath;
    public String fileName;
}
