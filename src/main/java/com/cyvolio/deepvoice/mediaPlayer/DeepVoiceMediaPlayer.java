/*
 * Plays a list of text segments as audio one after another, using one Android MediaPlayer and the
 * segment list held by DeepVoicePlayerFragment. play(Segment) makes a segment current and starts
 * playback if SegmentCache already has its url. It also asks the upload listener to produce audio
 * for that segment and up to two following ones that have no url yet. play(index, url) resets the
 * player and prepares it asynchronously; onPrepared applies the stored speed and starts, and
 * onCompletion moves to the next segment. Status changes are posted on the default EventBus.
 */
package com.cyvolio.deepvoice.mediaPlayer;

import android.annotation.TargetApi;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.text.TextUtils;

import com.cyvolio.deepvoice.event.PlayTipsMusicEvent;
import com.cyvolio.deepvoice.event.PlayerStatusEvent;
import com.cyvolio.deepvoice.plugin.DeepVoicePlayerFragment;
import com.cyvolio.deepvoice.utils.SDKUtil;
import com.cyvolio.deepvoice.utils.SharedPrefsUtil;
import com.cyvolio.deepvoice.utils.ToastUtils;
import com.cyvolio.deepvoice.utils.XLLog;

import de.greenrobot.event.EventBus;

/**
 * DeppVoicePlayer, 包装了系统的播放器, 提供了几个方法.
 *
 * play: 设置url(或segment) 并prepare 播放器.
 *
 * pause: 暂停播放.
 *
 * resume: 恢复播放.
 * 
 * stop: 停止播放.
 *
 */
public class DeepVoiceMediaPlayer implements MediaPlayer.OnCompletionListener
        ,MediaPlayer.OnErrorListener
        ,MediaPlayer.OnPreparedListener
        ,MediaPlayer.OnBufferingUpdateListener
        ,MediaPlayer.OnSeekCompleteListener{

    private static final String TAG = DeepVoiceMediaPlayer.class.getSimpleName();

    //当前播放的index
    private long mCurrentSegIndex = 0l;
    /**
     * Segment last passed to play(Segment); onCompletion checks its isGap flag to decide whether
     * the article has ended.
     */
    private Segment mCurrentSegment = null;

    /**
     * Created with the object and set to null only by release, after which play, pause, resume,
     * stop and changeSpeed no longer touch playback.
     */
    public MediaPlayer mMediaPlayer = new MediaPlayer();

    public DeepVoiceMediaPlayer(){
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnSeekCompleteListener(this);
    }

    public void reset(){
        if(mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()){
                mMediaPlayer.stop();
            }
            // reset returns the player to the Idle state, which setDataSource requires, so a new
            // url can be loaded whatever state the last one left.
            mMediaPlayer.reset();
        }
    }

    public void play(int index, String urlPrepared){
        XLLog.d(TAG,"DeppVoicePlayer urlPrepared:"+urlPrepared);
        // An empty or null url is reported and dropped before any event is posted or any listener
        // is notified.
        if (TextUtils.isEmpty(urlPrepared)){
            ToastUtils.showToastOnce("url: " + urlPrepared + "非法，无法播放");
            XLLog.d(TAG,"url error:"+DeepVoiceMediaPlayerErroCode.URL_ERROR);
            return;
        }
        PlayTipsMusicEvent playTipsMusicEvent = new PlayTipsMusicEvent();
        playTipsMusicEvent.playerTipsMusicEventType = PlayTipsMusicEvent.PlayerTipsMusicEventType.PLAY;
        EventBus.getDefault().post(playTipsMusicEvent);

        // A negative index skips the audio change notification, but the url still plays.
        if (audioChangeListener != null && index >= 0){
            XLLog.d(TAG,"onAudioChange(segment)");
            audioChangeListener.onAudioChange(index);
        }
        if(mMediaPlayer != null) {
            reset();
            try{
                mMediaPlayer.setDataSource(urlPrepared);// 设置需要播放的URL
                // Preparation is asynchronous, and playback starts in onPrepared, not here. A
                // failure in setDataSource or prepareAsync is only logged, and no status event is
                // sent.
                mMediaPlayer.prepareAsync();//准备
            }  catch (Exception e) {
                e.printStackTrace();
                XLLog.d(TAG,"prepareAsync error:"+DeepVoiceMediaPlayerErroCode.PREPARE_ERROR);
            }
        }
    }

    private OnAudioChangeListener audioChangeListener;
    public void setOnAudioChangeListener(OnAudioChangeListener l) {
        audioChangeListener = l;
    }

    //音频变化时执行对应的动作
    public interface OnAudioChangeListener {
        void onAudioChange(int index);
    }

    private UploadSegListener uploadSegListener;

    public void play(Segment segment){
        XLLog.d(TAG, "play(Segment segment):"+segment);
        if (segment != null){
            // The segment played before this one no longer starts when its upload ends.
            Segment previous = mCurrentSegment;
            if(previous != null && previous != segment) {
                previous.needPlayAfterUpload = false;
            }
            mCurrentSegIndex = segment.index;
            mCurrentSegment = segment;
            segment.needPlayAfterUpload = true;
            // Walks the current segment and the next two, stopping at the end of the list: with
            // index 5 and 7 segments it visits 5 and 6, then breaks at 7. Only the current one is
            // played; the others without a cached url are handed on for upload ahead of time.
            for (long i = mCurrentSegIndex; i <= mCurrentSegIndex+2; i++){
                //从此SEG获取url 并判断是否为空
                Segment segmentIter = i < DeepVoicePlayerFragment.getmDatas().size() ? DeepVoicePlayerFragment.getmDatas().get((int) i) : null;
                if (segmentIter == null){
                    break;
                }
                String url = SegmentCache.getIntance().getCache(segmentIter);
                if (TextUtils.isEmpty(url)){
                    // Blank content is never uploaded, and with no listener set nothing is; the
                    // segment's speaker is taken from the stored speaker info first.
                    if (uploadSegListener != null && !isBlank(segmentIter.content)){
                        segmentIter.speakerId = SharedPrefsUtil.getSpeakerInfo().id;
                        uploadSegListener.needUploadSeg(segmentIter);
                    }
                }else{
                    if (i == mCurrentSegIndex){
                        XLLog.d(TAG, "play(Segment segment) play url");
                        play((int) mCurrentSegIndex,url);
                    }
                }
            }
        }
    }

    /** null、空字符串或全是空白字符时返回 true */
    private boolean isBlank(final CharSequence cs) {
        final int strLen;
        if (cs == null || (strLen = cs.length()) == 0) {
            return true;
        }
        for (int i = 0; i < strLen; i++) {
            if (!Character.isWhitespace(cs.charAt(i))) {
                return false;
            }
        }
        return true;
    }
    public void resetPlayer(){
        reset();
        mCurrentSegIndex = 0l;
        mCurrentSegment = null;
    }

    // 暂停
    public void pause(){
        if (mMediaPlayer!= null) {
            if (mMediaPlayer.isPlaying()){
                // Status is posted before the player call, and only when the state actually
                // changes, so pausing while already paused sends nothing.
                sendPlayerStatusToHomeActivity(PlayerStatusEvent.PlayerStatus.PAUSE);
                mMediaPlayer.pause();
            }
        }else {
            XLLog.e(TAG,"mediaplayer is null, can not pause"+DeepVoiceMediaPlayerErroCode.PAUSE_ERROR);
        }
    }
    // 播放（恢复）
    public void resume(){
        if(mMediaPlayer!= null) {
            if (!mMediaPlayer.isPlaying()) {
                sendPlayerStatusToHomeActivity(PlayerStatusEvent.PlayerStatus.PLAYING);
                mMediaPlayer.start();
            }
        }else {
            XLLog.e(TAG,"mediaplayer is null, can not resume"+DeepVoiceMediaPlayerErroCode.RESUME_ERROR);
        }
    }

    //停止
    public void stop(){
        if(mMediaPlayer!= null) {
            if (mMediaPlayer.isPlaying()) {
                sendPlayerStatusToHomeActivity(PlayerStatusEvent.PlayerStatus.STOP);
                mMediaPlayer.stop();
            }
        }else {
            XLLog.e(TAG,"mediaplayer is null, can not stop"+DeepVoiceMediaPlayerErroCode.STOP_ERROR);
        }
    }



    @TargetApi(Build.VERSION_CODES.M)
    public void changeSpeed(){
        // Applies only on API 23 and later, where PlaybackParams exists, and only for a stored
        // speed from 0.7 to 2.0; any other value leaves the current speed.
        if (SDKUtil.getSDKVersion() >= Build.VERSION_CODES.M){
            //获取sharedPerferences设置的值
            float speed = SharedPrefsUtil.getPlaySpeed();
            if (speed >= 0.7f && speed <= 2.0f && mMediaPlayer != null) {
                PlaybackParams playbackParams = new PlaybackParams();
                playbackParams.setSpeed(speed);
                mMediaPlayer.setPlaybackParams(playbackParams);
            }
        }
    }
    private void sendPlayerStatusToHomeActivity(int state) {
        final PlayerStatusEvent playerStatusEvent = new PlayerStatusEvent();
        playerStatusEvent.playerStatus = state;
        EventBus.getDefault().post(playerStatusEvent);
    }

    public void release() {
        if (mMediaPlayer!= null) {
            reset();
            mMediaPlayer.release();// 释放
            // Nulling the field makes later calls take their null branches instead of touching a
            // released player.
            mMediaPlayer = null;
        }
    }


    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        XLLog.d(TAG, "onBufferingUpdate");
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        //当前播放完成进行进入到下一个segment
        XLLog.d(TAG, "onCompletion");
        // A gap segment marks the end of the article: playback stops there with a COMPLETE status
        // and does not advance.
        if (mCurrentSegment!= null && mCurrentSegment.isGap){
            ToastUtils.showToastOnce("本篇文章播放完了");
            sendPlayerStatusToHomeActivity(PlayerStatusEvent.PlayerStatus.COMPLETE);
            return;
        }
        // Advances to the following segment if one exists; at the last segment nothing happens.
        // With index 3 and 5 segments, segment 4 is played.
        if (mCurrentSegIndex +1 < DeepVoicePlayerFragment.getmDatas().size()) {
            Segment segment = DeepVoicePlayerFragment.getmDatas().get((int)(mCurrentSegIndex +1));
            play(segment);
        }

    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        XLLog.d(TAG, "onError");
        sendPlayerStatusToHomeActivity(PlayerStatusEvent.PlayerStatus.ERROR);
        // Returning false makes MediaPlayer also call onCompletion, so after an error playback
        // moves on to the next segment.
        return false;
    }


    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onPrepared(MediaPlayer mp) {
        XLLog.d(TAG, "DeepVoicePlayer onPrepared");

        //统一在此处开始播放
        if(mMediaPlayer!= null) {
            sendPlayerStatusToHomeActivity(PlayerStatusEvent.PlayerStatus.PLAYING);

            // Speed is set before start on API 23 and later, so each newly prepared segment uses
            // the current stored speed.
            if(SDKUtil.getSDKVersion()>=Build.VERSION_CODES.M){
                float speed = SharedPrefsUtil.getPlaySpeed();
                PlaybackParams playbackParams = new PlaybackParams();
                playbackParams.setSpeed(speed);
                mMediaPlayer.setPlaybackParams(playbackParams);
                mMediaPlayer.start();
            }else {
                mMediaPlayer.start();
            }


        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        // seek完成时调用
        XLLog.d(TAG, "onSeekComplete");
    }

    public void setUploadSegListener(UploadSegListener listener) {
        // A null listener is accepted and only logged; play(Segment) then requests no uploads.
        if (listener == null){
            XLLog.e(TAG,"UploadSegListener listener null");
        }

        this.uploadSegListener = listener;
    }
    public interface UploadSegListener {
        public void needUploadSeg(Segment segment);
    }
}
