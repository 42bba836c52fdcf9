/*
 * Result of uploading a file segment, made of a status code and one SegmentEntityInfo payload.
 */
package com.cyvolio.deepvoice.bean;

import com.cyvolio.deepvoice.net.NoObfuscationClassBase;

import java.io.Serializable;

/**
 * 上传文件分段结构
 * 
 */
public class UploadSegmentEntityInfo extends NoObfuscationClassBase implements Serializable {
	public int code;
	public SegmentEntityInfo data;
}
