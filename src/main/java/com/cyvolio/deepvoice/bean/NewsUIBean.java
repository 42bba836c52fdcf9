/*
 * Pairs an ArticleInfo with two int state fields for play and download.
 */
package com.cyvolio.deepvoice.bean;

import com.cyvolio.deepvoice.net.NoObfuscationClassBase;

public class NewsUIBean extends NoObfuscationClassBase {
    public int playState;
    public ArticleInfo articleInfo;
    public int downloadState;
}
