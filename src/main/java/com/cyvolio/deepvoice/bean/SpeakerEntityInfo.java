/*
 * Pairs a status code with an array of speaker entries.
 */
package com.cyvolio.deepvoice.bean;

import com.cyvolio.deepvoice.net.NoObfuscationClassBase;

public class SpeakerEntityInfo extends NoObfuscationClassBase {
	public int code;
	public SpeakerInfo[] data;
}
