/*
 * Pairs a status code with one UploadUrlResultInfo, which holds the converted content and title.
 */
package com.cyvolio.deepvoice.bean;

import com.cyvolio.deepvoice.net.NoObfuscationClassBase;

import java.io.Serializable;

/**
 * url提交内容转换
 * 
 */
public class UploadUrlEntityInfo extends NoObfuscationClassBase implements Serializable {
	public int code;
	public UploadUrlResultInfo data;
}
