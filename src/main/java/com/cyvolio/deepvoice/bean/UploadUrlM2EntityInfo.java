/*
 * Pairs a status code with one UploadUrlM2ResultInfo, whose payload adds an id and a hash.
 */
package com.cyvolio.deepvoice.bean;

import com.cyvolio.deepvoice.net.NoObfuscationClassBase;

import java.io.Serializable;

/**
 * url提交内容转换
 * 
 */
public class UploadUrlM2EntityInfo extends NoObfuscationClassBase implements
		Serializable {
	public int code;
	public UploadUrlM2ResultInfo data;
}
