/*
 * Holds one page of WeixinArticle entries together with the has_next_page value that comes with
 * them.
 */
package com.cyvolio.deepvoice.bean;

import com.cyvolio.deepvoice.net.NoObfuscationClassBase;

import java.io.Serializable;
import java.util.List;

public class WeixinArticlePageInfo extends NoObfuscationClassBase implements Serializable {
    public Integer has_next_page;
    public List<WeixinArticle> weixin_article_forms;
}
