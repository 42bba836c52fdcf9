/*
 * Persists player settings and history in private SharedPreferences through static put/get pairs
 * over AppConfig's context. Each setting group has its own preferences file. Every write uses
 * commit, so it is written synchronously on the calling thread. Getters return fixed defaults when
 * nothing was stored, and player history is kept as a Java-serialized list encoded as Base64 text.
 */
package com.cyvolio.deepvoice.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;
import android.util.Base64;

import com.cyvolio.deepvoice.bean.PlayerHistoryModel;
import com.cyvolio.deepvoice.bean.SpeakerInfo;
import com.cyvolio.deepvoice.config.AppConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

public class SharedPrefsUtil {

	/**
	 * These file and key names are what is stored on disk; renaming any of them, even to change
	 * spelling, orphans values already saved.
	 */
	private static final String FIRSTTIME_PREFS = "FirstTime_NewPrefs";
    private static final String FIRSTTIME_KEY = "FristTime_NewKey";
    
    private static final String FRISTTIME_ENTER_PLAYER_PREFS = "FirstTimeEnterPlayer_Prefs";
    private static final String FRISTTIME_ENTER_PLAYER_KEY = "FirstTimeEnterPlayer_Key";
    
    private static final String SPKEAKER_PREFS = "Speaker_Prefs";
    private static final String SPEAKER_NAME_KEY = "SpeakerName_NewKey";
    private static final String SPEAKER_ID_KEY = "SpeakerId_NewKey";
    
    private static final String PLAY_SPEED_PREFS = "Play_Speed_Prefs";
    private static final String PLAYER_SPEED_KEY = "Player_Speed";
    
    private static final String SegmentProgress_pref = "SegmentProgress_pref";
    private static final String SegmentProgress_Key = "SegmentProgress_Key";
    
    public static void putPlaySpeed(float speed){
    	SharedPreferences sharedPreferences = AppConfig.getContext()
    			.getSharedPreferences(PLAY_SPEED_PREFS, Context.MODE_PRIVATE);
    	Editor edit = sharedPreferences.edit();
    	edit.putFloat(PLAYER_SPEED_KEY, speed);
    	edit.commit();
    }
    
    /**
     * Defaults to 1.0 when no speed has been saved.
     */
    public static float getPlaySpeed(){
    	SharedPreferences sharedPreferences = AppConfig.getContext()
    			.getSharedPreferences(PLAY_SPEED_PREFS, Context.MODE_PRIVATE);
    	return sharedPreferences.getFloat(PLAYER_SPEED_KEY, 1.0f);
    }
    
    public static void putSpeakerInfo(String speakerName, long speakerId){
    	SharedPreferences sharedPreferences = AppConfig.getContext()
    			.getSharedPreferences(SPKEAKER_PREFS, Context.MODE_PRIVATE);
    	Editor edit = sharedPreferences.edit();
    	edit.putString(SPEAKER_NAME_KEY, speakerName);
    	edit.putLong(SPEAKER_ID_KEY, speakerId);
    	edit.commit();
    }
    
    /**
     * Builds a new SpeakerInfo on each call, falling back to the name 默认 and id 1 when nothing is
     * saved.
     */
    public static SpeakerInfo getSpeakerInfo(){
    	SharedPreferences sharedPreferences = AppConfig.getContext()
    			.getSharedPreferences(SPKEAKER_PREFS, Context.MODE_PRIVATE);
    	SpeakerInfo speakerInfo = new SpeakerInfo();
    	String name = sharedPreferences.getString(SPEAKER_NAME_KEY, "默认");
    	long id = sharedPreferences.getLong(SPEAKER_ID_KEY, 1);
    	speakerInfo.name = name;
    	speakerInfo.id = id;
    	return speakerInfo;
    }
    
    public static void putSegmentProgress(int progress){
    	SharedPreferences sharedPreferences = AppConfig.getContext()
    			.getSharedPreferences(SegmentProgress_pref, Context.MODE_PRIVATE);
    	Editor edit = sharedPreferences.edit();
    	edit.putInt(SegmentProgress_Key, progress);
    	edit.commit();
    }
    
    /**
     * Defaults to 0 when no progress has been saved.
     */
    public static int getSegmentProgress(){
    	SharedPreferences sharedPreferences = AppConfig.getContext()
    			.getSharedPreferences(SegmentProgress_pref, Context.MODE_PRIVATE);
    	return sharedPreferences.getInt(SegmentProgress_Key, 0);
    }
    
    private static final String PLAY_DURATION_PREFS = "PlayDuration_Prefs";
    
    /**
     * Each file's duration is keyed by fileHash itself in one shared preferences file, so equal
     * hashes share one value.
     */
    public static void putPlayDuration(String fileHash, int playDuration){
    	SharedPreferences sharedPreferences = AppConfig.getContext()
    			.getSharedPreferences(PLAY_DURATION_PREFS, Context.MODE_PRIVATE);
    	Editor edit = sharedPreferences.edit();
    	edit.putInt(fileHash, playDuration);
    	edit.commit();
    }
    
    /**
     * An empty or null hash returns 0 without touching storage; the stored int is widened to long.
     */
    public static long getPlayDuration(String fileHash){
    	if(TextUtils.isEmpty(fileHash)){
    		return 0;
    	}
    	SharedPreferences sharedPreferences = AppConfig.getContext()
    			.getSharedPreferences(PLAY_DURATION_PREFS, Context.MODE_PRIVATE);
    	return sharedPreferences.getInt(fileHash, 0);
    }
    
    private static final String PLAY_BG_MUSIC_PREFS = "PlayBgMusi_Prefs";
    private static final String PLAY_BG_MUSIC_KEY = "PlayerBgMusic_Key";
    
    public static void putPlayBgMusic(boolean isPlayBgMusic){
    	SharedPreferences sharedPreferences = AppConfig.getContext()
    			.getSharedPreferences(PLAY_BG_MUSIC_PREFS, Context.MODE_PRIVATE);
    	Editor edit = sharedPreferences.edit();
    	edit.putBoolean(PLAY_BG_MUSIC_KEY, isPlayBgMusic);
    	edit.commit();
    }
    
    public static boolean getPlayBgMusic(){
    	SharedPreferences sharedPreferences = AppConfig.getContext()
    			.getSharedPreferences(PLAY_BG_MUSIC_PREFS, Context.MODE_PRIVATE);
    	return sharedPreferences.getBoolean(PLAY_BG_MUSIC_KEY, false);
    }
    
    private static final String PLAYER_HISTORY_PREFS = "PlayerHistory_Prefs";
    
    /**
     * The list is serialized with ObjectOutputStream, Base64-encoded and stored under "key" plus
     * uid (uid 42 uses key42), replacing any earlier history. Each element must be Serializable,
     * otherwise writeObject throws and the error is only printed.
     */
    public static void putPlayerHistory(long uid, List<PlayerHistoryModel> datas){
    	
    	final String key = "key" + uid;
        SharedPreferences sp = AppConfig.getContext().getSharedPreferences(PLAYER_HISTORY_PREFS, Context.MODE_PRIVATE);
		//创建字节输出流  
		ByteArrayOutputStream baos = new ByteArrayOutputStream();  
		//创建对象输出流，并封装字节流  
		ObjectOutputStream oos = null;  
		try {
			oos = new ObjectOutputStream(baos);
			//将对象写入字节流  
			oos.writeObject(datas);  
			//将字节流编码成base64的字符窜  
			String objectVal = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
			sp.edit().putString(key, objectVal).commit();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			try {
				if(baos!=null){
					baos.close();
				}
				if(oos!=null){
					oos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			} 
		}  
    }
    
    /**
     * Reverses putPlayerHistory. It returns an empty list when the key is absent or when decoding
     * or deserialization fails, so stored data that no longer reads back comes out empty rather
     * than as an error.
     */
    public static List<PlayerHistoryModel> getPlayerHistory(long uid){
    	final String key = "key" + uid;
    	List<PlayerHistoryModel> data = new ArrayList<PlayerHistoryModel>();
    	SharedPreferences sp = AppConfig.getContext().getSharedPreferences(PLAYER_HISTORY_PREFS, Context.MODE_PRIVATE);
    	if(sp.contains(key)){
    		String objectVal = sp.getString(key, null);
    		byte[] buffer = Base64.decode(objectVal, Base64.DEFAULT);
    		//一样，通过字节流创建字节流输入流  
    		ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
    		//再次通过字节流输入流,创建对象输入流  
    		ObjectInputStream ois = null;
			try {
				ois = new ObjectInputStream(bais);
				List<PlayerHistoryModel> datalist = (List<PlayerHistoryModel>)ois.readObject();
				if(datalist != null){
					// Each element is iterated as Object and type-checked, because the unchecked
					// cast above does not verify element types.
					for(Object object : datalist){
						if(object instanceof PlayerHistoryModel){
							data.add((PlayerHistoryModel)object);
						}
					}
				}
				
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} finally{
				try {
					if(bais != null){
						bais.close();
					}
					if(ois != null){
						ois.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
    	}
    	return data;
    }
	
    /**
     * Counts calls rather than setting a flag: getFirstTime stays true until this has run twice,
     * since counts 0 and 1 give true and 2 gives false.
     */
    public static void putFirstTime() {
        SharedPreferences sharedPreferences = AppConfig.getContext()
                .getSharedPreferences(FIRSTTIME_PREFS, Context.MODE_PRIVATE);
        int times = sharedPreferences.getInt(FIRSTTIME_KEY, 0);
        Editor edit = sharedPreferences.edit();
        edit.putInt(FIRSTTIME_KEY, times + 1);
        edit.commit();
    }

    public static boolean getFirstTime() {
        SharedPreferences sharedPreferences = AppConfig.getContext()
                .getSharedPreferences(FIRSTTIME_PREFS, Context.MODE_PRIVATE);
        int times = sharedPreferences.getInt(FIRSTTIME_KEY, 0);
        return times < 2;
    }
    
    /**
     * getFirstTimeEnterPlayer turns false after the first call here, because it tests for a count
     * below 1.
     */
    public static void putFirstTimeEnterPlayer() {
        SharedPreferences sharedPreferences = AppConfig.getContext()
                .getSharedPreferences(FRISTTIME_ENTER_PLAYER_PREFS, Context.MODE_PRIVATE);
        int times = sharedPreferences.getInt(FRISTTIME_ENTER_PLAYER_KEY, 0);
        Editor edit = sharedPreferences.edit();
        edit.putInt(FRISTTIME_ENTER_PLAYER_KEY, times + 1);
        edit.commit();
    }

    public static boolean getFirstTimeEnterPlayer() {
        SharedPreferences sharedPreferences = AppConfig.getContext()
                .getSharedPreferences(FRISTTIME_ENTER_PLAYER_PREFS, Context.MODE_PRIVATE);
        int times = sharedPreferences.getInt(FRISTTIME_ENTER_PLAYER_KEY, 0);
        return times < 1;
    }
}
