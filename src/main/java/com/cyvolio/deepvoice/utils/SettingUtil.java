/*
 * Opens the system application-details screen for this app's own package.
 */
package com.cyvolio.deepvoice.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.cyvolio.deepvoice.config.AppConfig;

public class SettingUtil {

	public static void startSelfDetailsSettings(Context context) {
		try {
			String packageName = getPackageName();
			Uri packageURI = Uri.parse("package:" + packageName);
			
			Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", packageURI);
			// Uses the new-document flag from API 21 on and the clear-when-task-reset flag on
			// older releases. Any failure, such as no activity to handle the intent, is only
			// printed.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
			}else{
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			}
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the name from AppConfig's context, not from the one passed to
	 * startSelfDetailsSettings.
	 */
	public static String getPackageName(){
		Context context = AppConfig.getContext();
		return context.getPackageName();
	}
}
