/*
 * Asks the server whether TTS audio for a segment id exists and, on failure, retries up to three
 * attempts in all, one second apart. checkTTs schedules a CheckRunnable on the main-thread
 * handler. Each run sends one request through LoadPresent, and checkTTSInternal maps the reply to
 * onTTCreated with the returned url or to onTTSFailed. The runnable's failure callback counts
 * attempts and reposts itself, so the caller's listener hears of success once, or of failure only
 * after the last attempt.
 */
package com.cyvolio.deepvoice.mediaPlayer;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cyvolio.deepvoice.bean.CheckTTSEntityInfo;
import com.cyvolio.deepvoice.net.api.CheckTTSGetRequest;
import com.cyvolio.deepvoice.net.load.ILoadResponse;
import com.cyvolio.deepvoice.net.load.LoadPresent;

public class CheckTTs {
    private static final int MAX_RETRY_TIMES = 3;
    private static final int RETRY_INTERVAL = 1000;
    /**
     * Single shared instance; its handler is tied to the main looper, so every check and retry
     * runs on the UI thread.
     */
    private static CheckTTs instance = new CheckTTs();
    public static CheckTTs getInstance(){
        return instance;
    }
    private CheckTTs(){

    }
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * 检查该 segId 的 TTS 是否已生成, 失败时重试
     */
    public void checkTTs(String segId ,TTSAvaliableListener listener) {
        mHandler.postDelayed(new CheckRunnable(segId,listener),10);
    }
    private void checkTTSInternal(String segId, final TTSAvaliableListener listenerInternal){
        LoadPresent loadPresent = new LoadPresent(new ILoadResponse() {
            @Override
            public void setResponse(Object obj) {
                if (obj instanceof CheckTTSEntityInfo){
                    CheckTTSEntityInfo data = (CheckTTSEntityInfo) obj;
                    // Success needs code 0 and a non-empty data string, which is passed on as the
                    // url; any other code, or empty data, counts as a failure.
                    if (data.code == 0){
                        if (!TextUtils.isEmpty(data.data)){
                            if (listenerInternal != null){
                                listenerInternal.onTTCreated(data.data);
                            }
                        }else{
                            listenerInternal.onTTSFailed();
                        }
                    }else{
                        listenerInternal.onTTSFailed();
                    }
                }
            }

            // A failed request counts as a failed check, so it is retried and the caller hears
            // of it in the end.
            @Override
            public void setErrorResp() {
                listenerInternal.onTTSFailed();
            }
        });
        CheckTTSGetRequest request = new CheckTTSGetRequest(segId);
        loadPresent.loadData(request,CheckTTSEntityInfo.class,false,1);
    }

    private class CheckRunnable implements Runnable{
        private int mRetryTime = 0;
        private String mSegId;
        private TTSAvaliableListener mListener;

        public CheckRunnable(String segId,TTSAvaliableListener listener) {
            this.mSegId = segId;
            this.mListener = listener;
        }

        @Override
        public void run() {

            checkTTSInternal(mSegId, new TTSAvaliableListener() {
                @Override
                public void onTTCreated(String url) {
                    mListener.onTTCreated(url);
                }

                @Override
                public void onTTSFailed() {
                    // The same runnable is reposted, so the count survives between attempts:
                    // failures one and two reschedule, and the third (count 3) reports
                    // onTTSFailed.
                    mRetryTime++;
                    if (mRetryTime < MAX_RETRY_TIMES) {
                        mHandler.postDelayed(CheckRunnable.this, RETRY_INTERVAL);
                    } else {
                        mListener.onTTSFailed();
                    }
                }
            });
        }
    }

    public interface TTSAvaliableListener{
        public void onTTCreated(String url);
        public void onTTSFailed();
    }
}
