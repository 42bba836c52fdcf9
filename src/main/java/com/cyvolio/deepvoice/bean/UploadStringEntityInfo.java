package com.cyvolio.deepvoice.bean;

import com.cyvolio.deepvoice.net.NoObfuscationClassBase;

import java.io.Serializable;

/**
 * 查询转换状态反馈
 * 
 */
public class UploadStringEntityInfo extends NoObfuscationClassBase implements Serializable {
}
