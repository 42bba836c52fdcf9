/*
 * Tracks a download's url, file name, expected length, bytes written so far and paused flag.
 */
package com.cyvolio.deepvoice.bean;

import com.cyvolio.deepvoice.net.NoObfuscationClassBase;

public class DownloadFileInfo extends NoObfuscationClassBase {
    public String url;
    public String fileName;
    public long contentLength;
    public long totalWritten;
    public boolean isPaused;

    /**
     * Sets only url and fileName; contentLength and totalWritten start at 0 and isPaused false.
     */
    public DownloadFileInfo(String url,String fileName){
        this.url=url;
        this.fileName=fileName;
    }
}
