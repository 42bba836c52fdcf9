/*
 * Carries converted content and its title, plus a string id and a hash, as the data of
 * UploadUrlM2EntityInfo.
 */
package com.cyvolio.deepvoice.bean;

import com.cyvolio.deepvoice.net.NoObfuscationClassBase;

import java.io.Serializable;

/**
 * url提交内容转换 是code.data的类型
 * 
 */
public class UploadUrlM2ResultInfo extends NoObfuscationClassBase implements
		Serializable {
	public String id;
	public String content;
	public String hash;
	public String title;
}
