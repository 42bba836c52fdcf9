/*
 * Describes one article entry with a nullable Integer id, display text, an image source, a link, a
 * weixin value and three time strings. WeixinArticlePageInfo holds a list of these.
 */
package com.cyvolio.deepvoice.bean;

import com.cyvolio.deepvoice.net.NoObfuscationClassBase;

import java.io.Serializable;

/**
 * 标签文章页的文章条目
 *
 */
public class WeixinArticle extends NoObfuscationClassBase implements Serializable {
    public Integer id;
    public String title;
    public String description;
    public String img_src;
    public String href;
    public String weixin;
    public String create_time;
    public String update_time;
    public String publish_time;
}
