/*
 * Describes one article with a primitive long id, display text, an image and a link, time strings
 * and one embedded SelectedForm. SubscribeDataInfo embeds one of these.
 */
package com.cyvolio.deepvoice.bean;

import com.cyvolio.deepvoice.net.NoObfuscationClassBase;

import java.io.Serializable;

/**
 * 文章推荐页的文章的信息
 * 
 */
public class WeixinArticleDataInfo extends NoObfuscationClassBase implements
		Serializable {
	public long id;
	public String title;
	public String description;
	public String img_src;
	public String href;
	public String create_time;
	public String update_time;
	public SelectedForm selected;
	public String publish_time;

}
