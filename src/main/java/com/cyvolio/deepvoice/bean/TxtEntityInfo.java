/*
 * Pairs a text file's path with the title shown for it.
 */
package com.cyvolio.deepvoice.bean;

import com.cyvolio.deepvoice.net.NoObfuscationClassBase;

public class TxtEntityInfo extends NoObfuscationClassBase {
	public String filePath;
	public String title;
}
