/*
 * Holds a title, a content string and a path.
 */
package com.cyvolio.deepvoice.bean;

import com.cyvolio.deepvoice.net.NoObfuscationClassBase;

public class NewsDataBean extends NoObfuscationClassBase {
    public String title;
    public String content;
    public String path;
}
