package com.cyvolio.deepvoice.utils;

import android.os.Build;

/**
 * android os sdk version 工具类
 */
public class SDKUtil {

	/**
	 * API level of the running device, e.g. 21 on Android 5.0.
	 */
	public static int getSDKVersion() {
		return Build.VERSION.SDK_INT;
	}
	
}
