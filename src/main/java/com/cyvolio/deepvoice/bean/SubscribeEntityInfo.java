/*
 * Pairs a status code with an array of SubscribeDataInfo entries.
 */
package com.cyvolio.deepvoice.bean;

import com.cyvolio.deepvoice.net.NoObfuscationClassBase;

public class SubscribeEntityInfo extends NoObfuscationClassBase {
	public int code;
	public SubscribeDataInfo data[];
}
