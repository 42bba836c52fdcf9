/*
 * Plays an article as a sequence of text segments, turning each segment into speech on demand and
 * playing the resulting audio URL through one Android MediaPlayer. play() makes a segment current
 * and requests synthesis for it and the next two through needUploadSeg(). It plays at once when
 * SegmentCache already holds a URL made with the current speaker; otherwise the request callback,
 * directly or after CheckTTs reports the audio ready, caches the URL and starts it if
 * needPlayAfterUpload is still set. playSegmentWithUrl() resets and prepares the player,
 * onPrepared() applies speed and any saved position, and onCompletion() moves to the next segment.
 * State changes are posted as EventBus events and mirrored in mPlayerState.
 */
package com.cyvolio.deepvoice.mediaPlayer;

import android.annotation.TargetApi;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.text.TextUtils;

import com.cyvolio.deepvoice.bean.ArticleInfo;
import com.cyvolio.deepvoice.bean.SegmentEntityInfo;
import com.cyvolio.deepvoice.bean.SpeakerInfo;
import com.cyvolio.deepvoice.bean.UploadSegmentEntityInfo;
import com.cyvolio.deepvoice.event.DeepVoicePlayerEvent;
import com.cyvolio.deepvoice.event.DeepVoicePlayerProgressChangeEvent;
import com.cyvolio.deepvoice.event.DeepVoicePlayerStateEvent;
import com.cyvolio.deepvoice.event.PlayTipsMusicEvent;
import com.cyvolio.deepvoice.net.api.UploadSegmentPostRequest;
import com.cyvolio.deepvoice.net.load.ILoadResponse;
import com.cyvolio.deepvoice.net.load.LoadPresent;
import com.cyvolio.deepvoice.ui.play.PlayerItemManager;
import com.cyvolio.deepvoice.utils.FileUtil;
import com.cyvolio.deepvoice.utils.SDKUtil;
import com.cyvolio.deepvoice.utils.SharedPrefsUtil;
import com.cyvolio.deepvoice.utils.ToastUtils;
import com.cyvolio.deepvoice.utils.XLLog;

import de.greenrobot.event.EventBus;

public class DeepVoiceRefactorMediaPlayer implements
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnSeekCompleteListener {


    private static final String TAG = DeepVoiceRefactorMediaPlayer.class.getSimpleName();
    private MediaPlayer mMediaPlayer;
    /**
     * Set by updateFileInfo() and sent with every synthesis request alongside mFileName; until
     * that call both are null.
     */
    private String mFileMd5;
    private String mFileName;
    /**
     * Index of the current segment in SegmentListManager: play() sets it from segment.index,
     * onCompletion() adds one, and it starts at 1 and goes back to 1 in resetPlayer().
     */
    private int mProgress = 1;
    /**
     * Each needUploadSeg() call appends one segment and then takes the head, so the queue is empty
     * between calls and the head taken is the segment just passed in.
     */
    private NeedUploadSegmentQueue mUploadSegmentQueue;
    /**
     * Recorded before setDataSource(), so it holds the URL even when preparing it fails.
     */
    private String mCurrentPlaySegmentUrl;
    private String mCurrentPlaySegmentContent;


    /**
     * Written by sendPlayerStateEvent() and read through getPlayerState().
     */
    private PlayerState mPlayerState = PlayerState.IDLE;

    public enum PlayerState {
        IDLE, PREPARING, PREPARED, PLAYING, PAUSE, ERROR, BUFFERING, COMPLETE

    }

    /**
     * The MediaPlayer is created only here and reused for every segment through reset(); once
     * release() drops it, the null checks in the other methods make them skip the player.
     */
    public DeepVoiceRefactorMediaPlayer() {
        mUploadSegmentQueue = new NeedUploadSegmentQueue();
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnSeekCompleteListener(this);
    }

    public int getProgress() {
        return mProgress;
    }

    /**
     * Accepts only indexes 0 to size-1; with 10 segments, 10 is logged and ignored while 9 plays
     * segment 9 through play().
     */
    public void setProgress(int index) {
        int size = SegmentListManager.getInstance().size();
        if (size == 0 || index < 0 || index >= size) {
            XLLog.e(TAG, "can not setprogress index illegal");
            return;
        }
        Segment segment = SegmentListManager.getInstance().getItem(index);
        play(segment);
    }


    public void updateFileInfo(String fileMd5, String fileName) {
        this.mFileMd5 = fileMd5;
        this.mFileName = fileName;

    }

    private void playSegmentWithUrl(String urlStr) {
            XLLog.d(TAG, "DeppVoicePlayer urlPrepared:" + urlStr);
            // An empty or null URL shows a toast and leaves the player untouched.
            if (TextUtils.isEmpty(urlStr)) {
                ToastUtils.showToastOnce("url: " + urlStr + "非法，无法播放");
                XLLog.d(TAG, "url error:" + DeepVoiceMediaPlayerErroCode.URL_ERROR);
                return;
            }

            // With background music turned off in preferences, a STOP event tells the tip music to
            // stop before the segment is prepared.
            if (!SharedPrefsUtil.getPlayBgMusic()) {
                PlayTipsMusicEvent playTipsMusicEvent = new PlayTipsMusicEvent();
                playTipsMusicEvent.playerTipsMusicEventType = PlayTipsMusicEvent.PlayerTipsMusicEventType.STOP;
                EventBus.getDefault().post(playTipsMusicEvent);
            }

            if (mMediaPlayer != null) {
                // MediaPlayer accepts setDataSource() only in its idle state, so reset() must come
                // first; playback goes on in onPrepared() once prepareAsync() finishes.
                reset();
                try {
                    mCurrentPlaySegmentUrl = urlStr;
                    mMediaPlayer.setDataSource(urlStr);
                    mMediaPlayer.prepareAsync();
                } catch (Exception e) {
                    e.printStackTrace();
                    XLLog.d(TAG, "prepareAsync error:" + DeepVoiceMediaPlayerErroCode.PREPARE_ERROR);
                }
            }
    }


    public void sendPlayerEvent(DeepVoicePlayerEvent.PlayerEventType eventType) {
        DeepVoicePlayerEvent deepVoicePlayerEvent = new DeepVoicePlayerEvent();
        deepVoicePlayerEvent.eventType = eventType;
        EventBus.getDefault().post(deepVoicePlayerEvent);
    }

    /**
     * mPlayerState is assigned before posting, so a subscriber that calls getPlayerState() sees
     * the new state.
     */
    public void sendPlayerStateEvent(PlayerState playerState) {
        DeepVoicePlayerStateEvent deepVoicePlayerStateEvent = new DeepVoicePlayerStateEvent();
        deepVoicePlayerStateEvent.playerState = playerState;
        mPlayerState = playerState;
        EventBus.getDefault().post(deepVoicePlayerStateEvent);
    }

    public void sendProgressChangeEvent(int progress) {
        DeepVoicePlayerProgressChangeEvent deepVoicePlayerProgressChangeEvent = new DeepVoicePlayerProgressChangeEvent();
        deepVoicePlayerProgressChangeEvent.playerProgress = progress;
        EventBus.getDefault().post(deepVoicePlayerProgressChangeEvent);
    }


    /**
     * Stops only a playing player, then returns it to the idle state so a new data source can be
     * set.
     */
    public void reset() {
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.reset();
        }
    }


    public PlayerState getPlayerState() {
        return mPlayerState;
    }

    public void play(Segment segment) {
        XLLog.d(TAG, "play(Segment segment):" + segment);
        if (null == segment) {
            return;
        }
        // When the synthesis result for this segment arrives, it starts playback. The segment
        // played before it no longer does, so a late result cannot override this choice. The
        // lookahead segments' flags are not changed here.
        Segment previous = SegmentListManager.getInstance().getItem(mProgress);
        if (previous != null && previous != segment) {
            previous.needPlayAfterUpload = false;
        }
        segment.needPlayAfterUpload = true;
        int currentIndex = (int) segment.index;
        this.mProgress = currentIndex;
        // Covers the current segment and the next two, e.g. index 5 handles 5, 6 and 7; indexes
        // for which getItem() returns null are skipped.
        for (int index = currentIndex; index <= currentIndex + 2; index++) {

            Segment segmentIter = SegmentListManager.getInstance().getItem(index);
            if (segmentIter != null) {
                String url = SegmentCache.getIntance().getCache(segmentIter);
                // With no cached URL, blank segments are skipped and the others are tagged with
                // the current speaker and sent for synthesis; needUploadSeg() ignores a segment
                // that already has a request in flight.
                if (TextUtils.isEmpty(url)) {//本地缓存不存在，说明要请求网络任务
                    if (isBlank(segmentIter.content)) {
                        continue;
                    }
                    segmentIter.speakerId = SharedPrefsUtil.getSpeakerInfo().id;
                    needUploadSeg(segmentIter);
                } else {
                    // A cached URL is only played for the current segment; for a lookahead segment
                    // a cache hit means nothing more is needed.
                    if (index == mProgress) {//缓存存在，并且播放当前分片
                        XLLog.d(TAG, "play(Segment segment) play url");
                        // Plays straight from the cache only when the cached audio was made for
                        // the speaker now selected.
                        if (segmentIter.speakerId == SharedPrefsUtil.getSpeakerInfo().id) {
                            mCurrentPlaySegmentContent = segmentIter.content;
                            playSegmentWithUrl(url);
                        } else {//音色不匹配，需要删除本地缓存
                            SegmentCache.getIntance().removeCache(segmentIter);
                            // Re-tags with the current speaker and keeps the play flag set, so the
                            // new synthesis result starts playback when it arrives.
                            segment.speakerId = SharedPrefsUtil.getSpeakerInfo().id;
                            segment.needPlayAfterUpload = true;
                            needUploadSeg(segmentIter);
                        }
                    }

                }
            }
        }
    }

    /**
     * True for null, empty or whitespace-only text: " \n\t" gives true, " a " gives false.
     */
    private boolean isBlank(final CharSequence cs) {
        int strLen;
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

    private void needUploadSeg(final Segment segment) {
        XLLog.d(TAG, "needUploadSeg：" + segment.index + " isDoingNetOpt:" + segment.isDoingNetOpt);
        // No request is sent while the segment already has one in flight, so the lookahead in
        // play() does not send duplicates.
        if (mUploadSegmentQueue == null || segment == null || segment.isDoingNetOpt) {
            return;
        }
        mUploadSegmentQueue.addItemToLast(segment);
        final Segment firstSegment = mUploadSegmentQueue.getFirst();
        // The callback has three outcomes: code 0 with status 0 means the audio is not ready and
        // CheckTTs waits for it; code 0 with any other status carries the URL; a nonzero code or a
        // failed request ends the attempt.
        LoadPresent<UploadSegmentEntityInfo> loadPresent = new LoadPresent<UploadSegmentEntityInfo>(new ILoadResponse() {

            @Override
            public void setResponse(Object data) {
                if (data instanceof UploadSegmentEntityInfo) {
                    UploadSegmentEntityInfo result = (UploadSegmentEntityInfo) data;
                    if (result.code == 0) {
                        SegmentEntityInfo segmentEntityInfo = result.data;
                        if (segmentEntityInfo.status == 0) {
                            checkTTS(segmentEntityInfo, firstSegment);
                        } else {
                            firstSegment.isDoingNetOpt = false;
                            // The speaker may have changed while the request ran; the URL is
                            // cached only if it still matches, otherwise play() runs again, which
                            // makes this segment current and requests it anew.
                            if (firstSegment.speakerId == SharedPrefsUtil.getSpeakerInfo().id) {
                                final String urlStr = segmentEntityInfo.url;
                                addToCache(urlStr, firstSegment);
                                // Only a segment still flagged for playing starts the player;
                                // results for the others only fill the cache.
                                if (firstSegment.needPlayAfterUpload) {
                                    XLLog.d(TAG, "setResponse play url");
                                    mCurrentPlaySegmentContent = firstSegment.content;
                                    playSegmentWithUrl(urlStr);
                                }
                            } else {
                                play(firstSegment);//发音人不一致，重新请求播放
                            }
                        }

                    } else {
                        // A refused request is over too, so a later play() can request it again.
                        firstSegment.isDoingNetOpt = false;
                        firstSegment.needPlayAfterUpload = false;
                        XLLog.d(TAG, "UploadSegmentEntityInfo code:" + result.code);
                    }
                }
            }

            @Override
            public void setErrorResp() {
                // Clears the in-flight flag so a later play() can request the segment again, and
                // the play flag so nothing starts for it.
                firstSegment.isDoingNetOpt = false;
                firstSegment.needPlayAfterUpload = false;
            }
        });

        // The request carries the file name and MD5 from updateFileInfo(), the segment text with
        // its MD5, the segment index, and 1 for the last segment or 0 otherwise.
        UploadSegmentPostRequest postRequest = new UploadSegmentPostRequest(1, mFileName, mFileMd5,
                firstSegment.content, FileUtil.getMD5(firstSegment.content), firstSegment.index, firstSegment.isLastSegment ? 1 : 0);
        // Marked in flight before loading, so a play() that runs before the response arrives skips
        // this segment.
        firstSegment.isDoingNetOpt = true;
        XLLog.d(TAG, "segment 请求:" + segment.index);
        loadPresent.loadData(postRequest, UploadSegmentEntityInfo.class, false, 1);
    }

    /**
     * Waits through CheckTTs for the audio with this id, then follows the same rules as a direct
     * URL in needUploadSeg(): cache and maybe play when the speaker still matches, otherwise call
     * play() again; failure clears both flags.
     */
    private void checkTTS(SegmentEntityInfo segmentEntityInfo, final Segment segment) {
        if (segmentEntityInfo == null || segment == null) {
            return;
        }
        CheckTTs.getInstance().checkTTs(segmentEntityInfo.id, new CheckTTs.TTSAvaliableListener() {

            @Override
            public void onTTCreated(final String url) {
                segment.isDoingNetOpt = false;
                if (segment.speakerId == SharedPrefsUtil.getSpeakerInfo().id) {//说话人部改变
                    addToCache(url, segment);
                    if (segment.needPlayAfterUpload) {
                        XLLog.d(TAG, "onTTCreated play url");
                        mCurrentPlaySegmentContent = segment.content;
                        playSegmentWithUrl(url);
                    }
                } else {//说话人改变，重新请求播放
                    play(segment);
                }
            }

            @Override
            public void onTTSFailed() {
                segment.isDoingNetOpt = false;
                segment.needPlayAfterUpload = false;
                XLLog.d(TAG, "check TTS fail");
            }
        });


    }

    /**
     * A null segment or an empty URL caches nothing.
     */
    private void addToCache(String urlStr, Segment segmentIter) {
        if (segmentIter == null || TextUtils.isEmpty(urlStr)) {
            return;
        }
        SegmentCache.getIntance().addCache(segmentIter, urlStr);
    }

    /**
     * Acts only while audio is playing; otherwise nothing happens and no event is posted.
     */
    public void pause() {
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                sendPlayerStateEvent(DeepVoiceRefactorMediaPlayer.PlayerState.PAUSE);
                mPlayerState = DeepVoiceRefactorMediaPlayer.PlayerState.PAUSE;
                mMediaPlayer.pause();
            }
        } else {
            XLLog.e(TAG, "mediaplayer is null, can not pause" + DeepVoiceMediaPlayerErroCode.PAUSE_ERROR);
        }
    }

    /**
     * Posts PLAYING and calls start() whenever the player reports it is not playing.
     */
    public void resume() {
        if (mMediaPlayer != null) {
            if (!mMediaPlayer.isPlaying()) {
                sendPlayerStateEvent(DeepVoiceRefactorMediaPlayer.PlayerState.PLAYING);
                mPlayerState = DeepVoiceRefactorMediaPlayer.PlayerState.PLAYING;
                mMediaPlayer.start();
            }
        } else {
            XLLog.e(TAG, "mediaplayer is null, can not resume" + DeepVoiceMediaPlayerErroCode.RESUME_ERROR);
        }
    }

    /**
     * Only a playing player is stopped; a stopped MediaPlayer needs reset and prepare before it
     * plays again, which playSegmentWithUrl() does.
     */
    public void stop() {
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                sendPlayerStateEvent(DeepVoiceRefactorMediaPlayer.PlayerState.IDLE);
                mPlayerState = DeepVoiceRefactorMediaPlayer.PlayerState.IDLE;
                mMediaPlayer.stop();
            }
        } else {
            XLLog.e(TAG, "mediaplayer is null, can not stop" + DeepVoiceMediaPlayerErroCode.STOP_ERROR);
        }
    }

    /**
     * Applies the stored speed only on API 23 or later and only while audio plays; a value outside
     * 0.7 to 2.0, such as 2.5, is ignored. onPrepared() applies the stored speed again for each
     * new segment.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void changeSpeed() {
        if (SDKUtil.getSDKVersion() >= Build.VERSION_CODES.M) {
            float speed = SharedPrefsUtil.getPlaySpeed();
            if (!(speed >= 0.7f && speed <= 2.0f)) {
                return;
            }
            if (mMediaPlayer != null) {
                try {
                    if (mMediaPlayer.isPlaying()) {
                        PlaybackParams params = new PlaybackParams();
                        params.setSpeed(speed);
                        mMediaPlayer.setPlaybackParams(params);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            ToastUtils.showToastOnce("系统版本低于23不支持变速功能");
        }
    }


    /**
     * While playing, if the selected speaker differs from the one the current segment was made
     * with, saves the position minus 500 ms (3200 gives 2700, 300 gives 0) and replays the
     * segment; play() requests new audio and onPrepared() seeks to the saved position.
     */
    public void changeSpeaker() {
        try {
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                Segment segmentIter = SegmentListManager.getInstance().getItem(getProgress());
                if (segmentIter != null) {
                    SpeakerInfo speakerInfo = SharedPrefsUtil.getSpeakerInfo();
                    if (speakerInfo.id != segmentIter.speakerId) {
                        SharedPrefsUtil.putSegmentProgress(mMediaPlayer.getCurrentPosition() > 500 ? mMediaPlayer.getCurrentPosition() - 500 : 0);
                        play(segmentIter);
                    }
                }

            }
        } catch (Exception e) {
        }
    }

    /**
     * Clears the current segment's flags so a result still in flight does not play and a later
     * request is not skipped, then returns the index to 1.
     */
    public void resetPlayer() {
        reset();
        Segment segment = SegmentListManager.getInstance().getItem(mProgress);
        if (segment == null) {
            XLLog.d(TAG, "resetPlayer segment null");
        } else {
            segment.needPlayAfterUpload = false;
            segment.isDoingNetOpt = false;
        }
        mProgress = 1;
    }

    /**
     * Afterwards mMediaPlayer is null and this instance cannot play again, since the player is
     * only created in the constructor.
     */
    public void release() {
        if (mMediaPlayer != null) {
            reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        XLLog.d(TAG, "onBufferingUpdate");
        sendPlayerStateEvent(DeepVoiceRefactorMediaPlayer.PlayerState.BUFFERING);
        mPlayerState = DeepVoiceRefactorMediaPlayer.PlayerState.BUFFERING;
    }

    public String getCurrentSegmentUrl() {
        return mCurrentPlaySegmentUrl;
    }

    public String getCurrentPlaySegmentContent() {
        return mCurrentPlaySegmentContent;
    }

    /**
     * On the last segment the article is marked complete, its saved duration is set to 0 and
     * COMPLETE is posted, after which mPlayerState becomes IDLE, so getPlayerState() reports IDLE
     * while subscribers got COMPLETE. Otherwise the next index is played, and a null current
     * segment posts ERROR.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        XLLog.d(TAG, "onCompletion");
        Segment segment = SegmentListManager.getInstance().getItem(mProgress);
        if (segment != null) {
            if (segment.isLastSegment) {//播放完整片音频
                ToastUtils.showToastOnce("本篇文章播放完了");
                ArticleInfo playingArticle = PlayerItemManager.getInstance().getCurrentPlayItem();
                if (playingArticle != null) {
                    playingArticle.isComplete = true;
                    SharedPrefsUtil.putPlayDuration(playingArticle.getSelectedForm().file_hash, 0);
                }
                sendPlayerStateEvent(DeepVoiceRefactorMediaPlayer.PlayerState.COMPLETE);
                mPlayerState = DeepVoiceRefactorMediaPlayer.PlayerState.IDLE;
            } else {
                mProgress++;
                Segment nextSegment = SegmentListManager.getInstance().getItem(mProgress);
                play(nextSegment);
            }
        } else {
            sendPlayerStateEvent(DeepVoiceRefactorMediaPlayer.PlayerState.ERROR);
            mPlayerState = DeepVoiceRefactorMediaPlayer.PlayerState.ERROR;
        }
        // Cleared in every case so the next segment starts from its beginning in onPrepared().
        SharedPrefsUtil.putSegmentProgress(0);
    }

    /**
     * Returning false tells MediaPlayer the error was not handled, which makes it call
     * onCompletion() next, so playback moves on or finishes there.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        XLLog.d(TAG, "onError");
        sendPlayerStateEvent(DeepVoiceRefactorMediaPlayer.PlayerState.ERROR);
        mPlayerState = DeepVoiceRefactorMediaPlayer.PlayerState.ERROR;
        return false;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onPrepared(MediaPlayer mp) {
        XLLog.d(TAG, "DeepVoicePlayer onPrepared");
        if (mMediaPlayer != null) {
            sendPlayerStateEvent(DeepVoiceRefactorMediaPlayer.PlayerState.PLAYING);
            mPlayerState = DeepVoiceRefactorMediaPlayer.PlayerState.PLAYING;
            // The progress event carries the current segment index, not a time position.
            sendProgressChangeEvent(mProgress);
            try {
                if (SDKUtil.getSDKVersion() >= Build.VERSION_CODES.M) {
                    float speed = SharedPrefsUtil.getPlaySpeed();
                    PlaybackParams params = new PlaybackParams();
                    params.setSpeed(speed);
                    mMediaPlayer.setPlaybackParams(params);
                }
                // A position saved by changeSpeaker() is used once: it is cleared, seekTo() runs
                // and onSeekComplete() starts playback; with none saved playback starts at once.
                int progress = SharedPrefsUtil.getSegmentProgress();
                if (progress > 0) {
                    SharedPrefsUtil.putSegmentProgress(0);
                    mMediaPlayer.seekTo(progress);
                } else {
                    mMediaPlayer.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        XLLog.d(TAG, "onSeekComplete");
        if (mp != null) {
            mp.start();
        }
    }

    public interface OnPlayProgressChangeListener {
        void onPlayProgressChange();
    }
}
