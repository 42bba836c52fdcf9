/*
 * Process-wide static state for playback, reading and login, plus getters and setters over
 * SharedPreferences. The goto-app switch uses the private file named by APP_PREF_NAME; the other
 * stored values use the default preferences. Per-key values join a fixed prefix to the caller's
 * key. Every write uses commit(), which writes synchronously.
 */
package com.cyvolio.deepvoice.config;

import android.content.Context;
import android.preference.PreferenceManager;

import com.cyvolio.deepvoice.bean.UserInfo;
import com.cyvolio.deepvoice.mediaPlayer.Segment;

import java.io.UnsupportedEncodingException;

public class DeepVoiceConfig {

	public static final String APP_PREF_NAME = "_deep_voice";

	public static Segment curSelectSegment;
	/**
	 * Starts at Long.MAX_VALUE rather than 0.
	 */
	public static long curBookMarkIndex = Long.MAX_VALUE;

    public static final String LAST_LABEL_TIME = "_last_label_time";
	public static final String LAST_SEGMENT_INDEX = "_last_segment_index";
	public static final String READ_FILE_LENGTH = "_read_file_length";
	public static final String READ_FILE_LEFT_BYTES = "_read_file_left_bytes";
    public static final String GOTO_APP_SWITCH = "_goto_app_switch";
	public static boolean isPlaying;

	public enum BlankLineType {
		Original,
		Clear,
		OneLine,
		TwoLine,
	}
	/**
	 * Plain fields; getSelectBlankPos reads the stored setting, not this field.
	 */
	public static int selectBlankPos = 0;
	public static int selectAlarmPos = 0;

	public static final String BLANK_LINE_SETTING = "_blank_line_setting";
	public static BlankLineType blankLine = BlankLineType.Original;

	/**
	 * 读取阅读app状态
	 * @return
	 */
    public static boolean getGotoAppStatus() {
        // Reads the private preferences file, not the default one used below; false when never
        // set.
        return AppConfig.getContext().getSharedPreferences(APP_PREF_NAME, Context.MODE_PRIVATE).getBoolean(GOTO_APP_SWITCH, false);
    }

	/**
	 * 记录阅读app状态
	 */
    public static void setGotoAppStatus(boolean gotoAppStatus) {
        AppConfig.getContext().getSharedPreferences(APP_PREF_NAME, Context.MODE_PRIVATE).edit().putBoolean(GOTO_APP_SWITCH,gotoAppStatus).commit();
    }

	public static int getSelectBlankPos() {
		// 0 when nothing was stored.
		return PreferenceManager.getDefaultSharedPreferences(AppConfig.getContext()).getInt(BLANK_LINE_SETTING, 0);
	}

	public static void setBlankLinePos(int pos) {
		PreferenceManager.getDefaultSharedPreferences(AppConfig.getContext()).edit().putInt(BLANK_LINE_SETTING, pos).commit();
	}

	public static long getLastSegmentIndex(String key) {
		// The stored key is prefix plus key, so key "k1" is read from "_last_segment_indexk1"; 0
		// when absent.
		return PreferenceManager.getDefaultSharedPreferences(AppConfig.getContext()).getLong(LAST_SEGMENT_INDEX + key, 0);
	}

	public static void setLastSegmentIndex(String key, long value) {
		PreferenceManager.getDefaultSharedPreferences(AppConfig.getContext()).edit().putLong(LAST_SEGMENT_INDEX + key, value).commit();
	}

	public static long getReadFileLen(String key) {
		// Same prefix scheme with READ_FILE_LENGTH; 0 when absent.
		return PreferenceManager.getDefaultSharedPreferences(AppConfig.getContext()).getLong(READ_FILE_LENGTH + key, 0);
	}

	public static void setReadFileLen(String key, long value) {
		PreferenceManager.getDefaultSharedPreferences(AppConfig.getContext()).edit().putLong(READ_FILE_LENGTH + key, value).commit();
	}

	/**
	 * Unlike the other per-key setters, the key is used as given, with no prefix.
	 */
	public static void setReadFileTail(String key,boolean value) {
		PreferenceManager.getDefaultSharedPreferences(AppConfig.getContext()).edit().putBoolean(key, value).commit();
	}

	public static boolean getReadFileTail(String key,boolean def) {
		return PreferenceManager.getDefaultSharedPreferences(AppConfig.getContext()).getBoolean(key,def);
	}
    // 首页兴趣标签
    public static void setInterestLabelTime(long time){
        PreferenceManager.getDefaultSharedPreferences(AppConfig.getContext()).edit().putLong(LAST_LABEL_TIME,time).commit();
    }

	public static long getInterestLabelTime() {
		// 0 when no time was stored.
		return PreferenceManager.getDefaultSharedPreferences(AppConfig.getContext()).getLong(LAST_LABEL_TIME,0);
	}

	/**
	 * Returns null when nothing is stored. The stored string holds one ISO-8859-1 character per
	 * byte, so the bytes come back exactly as they were saved.
	 */
	public static byte[] getLeftBytes(String key) {
		String value = PreferenceManager.getDefaultSharedPreferences(AppConfig
				.getContext()).getString(
				READ_FILE_LEFT_BYTES + key, null);
		if (value != null) {
			try {
				return value.getBytes("ISO-8859-1");
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Null data writes nothing. Each byte is kept as one ISO-8859-1 character, so leftover bytes
	 * that end inside a multi-byte character round-trip unchanged.
	 */
	public static void setLeftBytes(String key, byte[] data) {
		if (data != null) {
			String value;
			try {
				value = new String(data, "ISO-8859-1");
				PreferenceManager.getDefaultSharedPreferences(AppConfig.getContext()).edit().putString(READ_FILE_LEFT_BYTES + key, value).commit();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}


		}
	}

	/**
	 * 登陆信息
	 */
    public static boolean isLogin;
    public static UserInfo userInfo;
    public static final String LOGIN_PHONE_NUMBER = "LOGIN_PHONE_NUMBER";

    /**
     * Returns the commit() result, true when the value was written; the only setter here that
     * reports it.
     */
    public static boolean setPhoneNumber(String phonenumber) {
        return PreferenceManager.getDefaultSharedPreferences(AppConfig.getContext()).edit().putString(LOGIN_PHONE_NUMBER, phonenumber).commit();
    }

    public static String getPhoneNumbe() {
        // Empty string when no number was stored.
        return PreferenceManager.getDefaultSharedPreferences(AppConfig.getContext()).getString(LOGIN_PHONE_NUMBER, "");
    }

    public static String SSID;
    public static boolean loginFromLabel = false;

}
