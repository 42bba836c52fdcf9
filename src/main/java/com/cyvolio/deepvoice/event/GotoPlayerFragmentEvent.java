/*
 * Event carrying a file path and extension name, both null until set.
 */
package com.cyvolio.deepvoice.event;

/**
 * Describe: 前往播放器页面
 */

public class GotoPlayerFragmentEvent extends BaseEvent {
    public String filePath;
    public String extName;
}
