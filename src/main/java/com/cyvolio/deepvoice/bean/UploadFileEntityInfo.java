/*
 * Result of submitting a file, made of a status code and a single string payload.
 */
package com.cyvolio.deepvoice.bean;

import com.cyvolio.deepvoice.net.NoObfuscationClassBase;

import java.io.Serializable;

/**
 * 提交文件
 * 
 */
public class UploadFileEntityInfo extends NoObfuscationClassBase implements Serializable {
	public int code;
	public String data;
}
