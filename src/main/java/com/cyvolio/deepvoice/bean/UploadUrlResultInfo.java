/*
 * Carries only converted content and its title, as the data of UploadUrlEntityInfo.
 */
package com.cyvolio.deepvoice.bean;

import com.cyvolio.deepvoice.net.NoObfuscationClassBase;

import java.io.Serializable;

/**
 * url提交内容转换 是code.data的类型
 * 
 */
public class UploadUrlResultInfo extends NoObfuscationClassBase implements Serializable {
	public String content;
	public String title;
}
