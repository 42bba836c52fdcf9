/*
 * Pairs a status code with one UserInfo record; both classes are Serializable.
 */
package com.cyvolio.deepvoice.bean;

import com.cyvolio.deepvoice.net.NoObfuscationClassBase;

import java.io.Serializable;

public class UserEntityInfo extends NoObfuscationClassBase implements Serializable {
	public int code;
	public UserInfo data;
}
