/*
 * Pairs a status code with the fetched page title as a string.
 */
package com.cyvolio.deepvoice.bean;

import com.cyvolio.deepvoice.net.NoObfuscationClassBase;

/**
 * 获取网页的标题
 * 
 */
public class WebSiteTitleEntityInfo extends NoObfuscationClassBase {
	public int code;
	public String data;
}
