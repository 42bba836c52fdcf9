/*
 * Describes one subscribable source: name, link and weixin value, followers and followed counts,
 * and the id of its first article. It embeds one WeixinArticleDataInfo and keeps its times as
 * strings.
 */
package com.cyvolio.deepvoice.bean;

import com.cyvolio.deepvoice.net.NoObfuscationClassBase;

import java.io.Serializable;

public class SubscribeDataInfo extends NoObfuscationClassBase implements
		Serializable {
	public long id;
	public String name;
	public String description;
	public String href;
	public String weixin;
	public String cover_img_id;
	public String create_time;
	public String update_time;
	public long first_article_id;
	public int followers;
	public int followed;
	public WeixinArticleDataInfo weixin_article;
}
