/*
 * Holds an int ret value and a String data value, with no behavior of its own.
 */
package com.cyvolio.deepvoice.bean;

import com.cyvolio.deepvoice.net.NoObfuscationClassBase;

public class ArticleContent extends NoObfuscationClassBase {
    public int ret;
    public String data;
}
