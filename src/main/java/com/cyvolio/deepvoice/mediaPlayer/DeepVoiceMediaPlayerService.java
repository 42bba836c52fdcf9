/*
 * Binds one player instance to clients and drives article playback. A start or switch call clears
 * the segment and section stores, resets the player and opens the article's local file. The read
 * length for that file depends on whether the article is paid, and the call then starts a split
 * from position 0. The split callback fills SectiontListManager and SegmentListManager and
 * notifies the registered listeners. It then either plays from the start or seeks to the progress
 * saved per file hash in SharedPrefsUtil, splitting forward again while that index lies beyond
 * what has been split. Progress is also saved per file hash on pause and when switching away from
 * an unfinished article.
 */
package com.cyvolio.deepvoice.mediaPlayer;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.cyvolio.deepvoice.bean.ArticleInfo;
import com.cyvolio.deepvoice.bean.FileInfo;
import com.cyvolio.deepvoice.ui.play.PlayerItemManager;
import com.cyvolio.deepvoice.utils.RandomFileUtil;
import com.cyvolio.deepvoice.utils.SharedPrefsUtil;
import com.cyvolio.deepvoice.utils.SplitBusiness;
import com.cyvolio.deepvoice.utils.XLLog;

import java.util.ArrayList;
import java.util.List;

public class DeepVoiceMediaPlayerService extends Service {

    private static final String TAG = DeepVoiceMediaPlayerService.class.getSimpleName();
    /**
     * Created in onCreate and released on unbind and on destroy; the public calls check it for
     * null and fall back to doing nothing or returning a default.
     */
    private DeepVoiceRefactorMediaPlayer mMediaPlayer;
    private DeepVoiceMediaPlayerServiceBinder mediaPlayerServiceBinder;

    /**
     * Notified after the first split from position 0, with only the sections that split produced.
     */
    private List<SplitFinishListener> posSplitFinishListeners = new ArrayList<>();
    /**
     * Notified after a forward split has rebuilt both lists, with the whole section list.
     */
    private List<SplitFinishListener> forwardSplitFinishListeners = new ArrayList<>();
    /**
     * Notified after the first split whenever the current item is neither paid nor free.
     */
    private List<FileLockedListener> fileLockedListeners = new ArrayList<>();

    /**
     * 添加拆分回调，播放当前点拆分触发
     */
    public void addPosSplitFinishListener(SplitFinishListener listener) {
        // Duplicates are not checked, so a listener added twice is called twice per split.
        posSplitFinishListeners.add(listener);
    }

    public void removePosSplitFinishListener(SplitFinishListener listener) {
        // Removes only the first entry equal to the listener.
        posSplitFinishListeners.remove(listener);
    }

    /**
     * 添加拆分回调，往前加载拆分时触发
     */
    public void addForwardSplitFinishListener(SplitFinishListener listener) {
        forwardSplitFinishListeners.add(listener);
    }

    public void removeForwardSplitFinishListener(SplitFinishListener listener) {
        forwardSplitFinishListeners.remove(listener);
    }

    /**
     * 添加文件锁定回调，未付费文件拆分完成后触发
     */
    public void addFileLockedListener(FileLockedListener listener) {
        fileLockedListeners.add(listener);
    }

    public void removeFileLockedListener(FileLockedListener listener) {
        fileLockedListeners.remove(listener);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returns the binder made in onCreate; clients call getService on it to reach this
        // instance directly.
        return mediaPlayerServiceBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mMediaPlayer = new DeepVoiceRefactorMediaPlayer();
        mediaPlayerServiceBinder = new DeepVoiceMediaPlayerServiceBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        XLLog.d(TAG, "onDestroy");
        super.onDestroy();
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        XLLog.d(TAG, "onUnbind");
        // Android calls this once every client has unbound, so the player is released then, even
        // if the service itself lives on.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        return super.onUnbind(intent);
    }

    public class DeepVoiceMediaPlayerServiceBinder extends Binder {
        public DeepVoiceMediaPlayerService getService() {
            return DeepVoiceMediaPlayerService.this;
        }
    }

    /**
     * 重头开始播放，有缓存的话清理重建
     */
    public void playFromStart(ArticleInfo articleInfo) {
        if (articleInfo != null) {
            // Segment progress is zeroed on every start, whatever play duration is stored.
            SharedPrefsUtil.putSegmentProgress(0);
            PlayerItemManager.getInstance().setCurrentPlayerItem(articleInfo);
            if (mMediaPlayer != null) {
                // The three stores are cleared before the reset and the file open, because the
                // split callback appends to them and segment indexes must refer to the new
                // article.
                SegmentCache.getIntance().clearCache();
                SegmentListManager.getInstance().clear();
                SectiontListManager.getInstance().clear();
                mMediaPlayer.resetPlayer();
                // Stores the player's progress, read right after the reset, under the new file
                // hash; splitToPos reads it back and seeks only when it is above 0, otherwise it
                // starts playback.
                SharedPrefsUtil.putPlayDuration(articleInfo.getSelectedForm().file_hash, getProgress());
                mMediaPlayer.updateFileInfo(articleInfo.getSelectedForm().file_hash, articleInfo.getSelectedForm().title);
                RandomFileUtil.getInstance().openFile(new FileInfo(articleInfo.getLocalPath(), articleInfo.getSelectedForm().title));
                // Unpaid items get a common read length of 1 * 1024, paid or free items 10 * 1024.
                if (!isPayed(PlayerItemManager.getInstance().getCurrentPlayItem())) {
                    RandomFileUtil.getInstance().setCommonReadLength(1 * 1024);
                } else {
                    RandomFileUtil.getInstance().setCommonReadLength(10 * 1024);
                }
                // Playback starts in the split callback, not here.
                splitToPos(0);
            }
        }
    }

    /**
     * 切换播放的文章，拆分完成后恢复上次记录的播放进度
     */
    public void playWithPos(ArticleInfo articleInfo) {
        if (articleInfo != null) {
            SharedPrefsUtil.putSegmentProgress(0);
            // The outgoing item's progress is saved before setCurrentPlayerItem replaces it, while
            // getProgress still reports the old position; completed items are skipped so their
            // stored value is kept.
            ArticleInfo currentArticleInfo = PlayerItemManager.getInstance().getCurrentPlayItem();
            if (currentArticleInfo != null && !currentArticleInfo.isComplete) {
                SharedPrefsUtil.putPlayDuration(currentArticleInfo.getSelectedForm().file_hash,
                        getProgress());
            }
            PlayerItemManager.getInstance().setCurrentPlayerItem(articleInfo);
            // Cleared so this item's progress is saved again when the user switches away from it.
            articleInfo.isComplete = false;
            // Without a title, file hash and file URL the item still becomes current, but nothing
            // is reset or split, so the player keeps its previous state.
            if (mMediaPlayer != null && !TextUtils.isEmpty(articleInfo.getSelectedForm().title)
                    && !TextUtils.isEmpty(articleInfo.getSelectedForm().file_hash)
                    && !TextUtils.isEmpty(articleInfo.getSelectedForm().file_id_url)) {
                SegmentCache.getIntance().clearCache();
                SegmentListManager.getInstance().clear();
                SectiontListManager.getInstance().clear();
                mMediaPlayer.resetPlayer();
                // Unlike playFromStart, no play duration is written for the new file hash, so
                // splitToPos restores whatever was stored for it earlier.
                mMediaPlayer.updateFileInfo(articleInfo.getSelectedForm().file_hash, articleInfo.getSelectedForm().title);
                RandomFileUtil.getInstance().openFile(new FileInfo(articleInfo.getLocalPath(), articleInfo.getSelectedForm().title));
                if (!isPayed(PlayerItemManager.getInstance().getCurrentPlayItem())) {
                    RandomFileUtil.getInstance().setCommonReadLength(1 * 1024);
                } else {
                    RandomFileUtil.getInstance().setCommonReadLength(10 * 1024);
                }
                splitToPos(0);
            }
        }
    }

    private boolean isPayed(ArticleInfo articleInfo) {
        // Counts as paid when the payed flag is set or the price is 0 or less; for example, an
        // unpaid item with price 0 counts as paid. The item is dereferenced without a null check.
        return articleInfo.getSelectedForm().payed || articleInfo.getSelectedForm().price <= 0;
    }

    public void setProgress(int progress) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setProgress(progress);
        }
    }

    public int getProgress() {
        return mMediaPlayer != null ? mMediaPlayer.getProgress() : 0;
    }

    public String getCurrentSegmentUrl() {
        return mMediaPlayer != null ? mMediaPlayer.getCurrentSegmentUrl() : "";
    }

    public String getCurrentSegmentContent() {
        return mMediaPlayer != null ? mMediaPlayer.getCurrentPlaySegmentContent() : "";
    }

    public void pause() {
        if (mMediaPlayer != null) {
            // The current item is dereferenced without a check, so playFromStart or playWithPos
            // must have set one before pause is called.
            SharedPrefsUtil.putPlayDuration(PlayerItemManager.getInstance().getCurrentPlayItem().getSelectedForm().file_hash,
                    getProgress());
            mMediaPlayer.pause();
        }
    }

    public void resume() {
        if (mMediaPlayer != null) {
            mMediaPlayer.resume();
        }
    }

    public DeepVoiceRefactorMediaPlayer.PlayerState getPlayerState() {
        // Reports IDLE while no player exists.
        return mMediaPlayer != null ? mMediaPlayer.getPlayerState() : DeepVoiceRefactorMediaPlayer.PlayerState.IDLE;
    }

    public void resetPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.resetPlayer();
        }
    }

    public void changeSpeed() {
        if (mMediaPlayer != null) {
            mMediaPlayer.changeSpeed();
        }
    }

    public void changeSpeaker() {
        if (mMediaPlayer != null) {
            mMediaPlayer.changeSpeaker();
        }
    }

    private void splitToPos(long pos) {
        // The callback appends to both lists rather than replacing them, relying on the clear done
        // by each caller just before.
        SplitBusiness.splitToPos(pos, new SplitBusiness.SplitFinishListener() {
            @Override
            public void onSplitfinish(List<Section> dataList) {
                SectiontListManager.getInstance().addBatchItemToLast(dataList);
                for (Section section : dataList) {
                    SegmentListManager.getInstance().addBatchItemToLast(section.segList);
                }
                for (SplitFinishListener listener : posSplitFinishListeners) {
                    listener.onSplitfinish(dataList);
                }
                // Locked listeners fire after every first split of an unpaid item, and only after
                // the position listeners.
                if (!isPayed(PlayerItemManager.getInstance().getCurrentPlayItem())) {
                    for (FileLockedListener listener : fileLockedListeners) {
                        listener.onFileLocked();
                    }
                }
                if (mMediaPlayer != null) {
                    // pos is the total segment count across the returned sections, compared with
                    // the saved index below.
                    long pos = 0;
                    for (Section section : dataList) {
                        pos += section.segList.size();
                    }
                    ArticleInfo articleInfo = PlayerItemManager.getInstance().getCurrentPlayItem();
                    if (articleInfo != null) {
                        // The saved progress is looked up by file hash; a value of 0 or less means
                        // there is nothing to restore.
                        final long lastProgress = SharedPrefsUtil.getPlayDuration(articleInfo
                                .getSelectedForm().file_hash);
                        if (lastProgress > 0) {
                            // Restore only once the split data holds the segment at index
                            // lastProgress. For example, sections of 4 and 6 segments give pos 10,
                            // indexes 0 to 9, which cover a saved progress of 8 but not 10 or 12.
                            if (pos > lastProgress) {
                                mMediaPlayer.setProgress((int) lastProgress);
                            } else {
                                // 继续往前拆分，直到覆盖上次记录的进度
                                SplitBusiness.splitForward(new SplitBusiness.SplitFinishListener() {
                                    @Override
                                    public void onSplitfinish(List<Section> dataListForward) {
                                        long posForward = 0;
                                        for (Section section : dataListForward) {
                                            posForward += section.segList.size();
                                        }
                                        // A forward split hands back every section so far, so
                                        // this counts every segment split. The callback passes
                                        // itself back in until they cover index lastProgress or
                                        // the file ends.
                                        if (posForward <= lastProgress && !RandomFileUtil.getInstance().isTail()) {
                                            SplitBusiness.splitForward(this);
                                        } else {
                                            // A forward split hands back every section so
                                            // far, so both lists are rebuilt from it.
                                            SectiontListManager.getInstance().clear();
                                            SegmentListManager.getInstance().clear();
                                            SectiontListManager.getInstance().addBatchItemToLast(dataListForward);
                                            for (Section section : dataListForward) {
                                                SegmentListManager.getInstance().addBatchItemToLast(section.segList);
                                            }
                                            // Forward listeners get the full section list before
                                            // the seek below.
                                            for (SplitFinishListener listener : forwardSplitFinishListeners) {
                                                listener.onSplitfinish(dataListForward);
                                            }
                                            // This branch also runs at the file tail, where
                                            // lastProgress may still be at or past the segment
                                            // count.
                                            mMediaPlayer.setProgress((int) lastProgress);
                                        }
                                    }
                                });
                            }
                        } else {
                            // With no saved progress, playback starts with the segment
                            // SegmentListManager returns for index 1.
                            mMediaPlayer.play(SegmentListManager.getInstance().getItem(1));
                        }
                    }
                }
            }
        }, true);
    }

    /**
     * Loads further sections for clients; unlike splitToPos it never reads or restores saved
     * progress.
     */
    public void splitForward() {
        XLLog.d(TAG, "splitForward");
        SplitBusiness.splitForward(new SplitBusiness.SplitFinishListener() {
            @Override
            public void onSplitfinish(List<Section> dataList) {
                // Counted before the rebuild. For example, 10 loaded segments with progress 10
                // mean the player ran past the last one, so segment 10 is played once the rebuild
                // has loaded it.
                int loaded = SegmentListManager.getInstance().size();
                // Same replacement rule as the forward split in splitToPos. Both lists are rebuilt
                // from the whole section list handed back.
                SectiontListManager.getInstance().clear();
                SegmentListManager.getInstance().clear();
                SectiontListManager.getInstance().addBatchItemToLast(dataList);
                for (Section section : dataList) {
                    SegmentListManager.getInstance().addBatchItemToLast(section.segList);
                }
                for (SplitFinishListener listener : forwardSplitFinishListeners) {
                    listener.onSplitfinish(dataList);
                }
                // The player waits at a sentence that was not loaded when the one before it ended.
                if (mMediaPlayer != null && mMediaPlayer.getProgress() >= loaded) {
                    mMediaPlayer.play(SegmentListManager.getInstance().getItem(mMediaPlayer.getProgress()));
                }
            }
        });
    }

    public interface SplitFinishListener {
        /**
         * The same interface serves both position and forward listeners; which list a listener is
         * in decides which split calls it.
         */
        void onSplitfinish(List<Section> dataList);
    }

    /**
     * 未付费文件拆分完成后触发
     */
    public interface FileLockedListener {
        void onFileLocked();
    }
}
