/*
 * Plays a short tip sound from an app asset through a single shared MediaPlayer. play() resets the
 * player, loads the asset at low volume with looping on and prepares it in the background.
 * onPrepared then starts playback, and a reset posted ten seconds later stops the loop.
 */
package com.cyvolio.deepvoice.mediaPlayer;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;

import com.cyvolio.deepvoice.utils.XLLog;

public class TipsMusicPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

    private MediaPlayer mTipsMusicPlayer;
    private static TipsMusicPlayer player = new TipsMusicPlayer();
    /**
     * Built with the no-argument constructor, so delayed resets run on the Looper of the thread
     * that first loads this class.
     */
    private Handler mHandler = new Handler();

    private TipsMusicPlayer() {
        mTipsMusicPlayer = new MediaPlayer();
        mTipsMusicPlayer.setOnPreparedListener(this);
        mTipsMusicPlayer.setOnErrorListener(this);
    }

    public static TipsMusicPlayer getTipsMusicPlayer() {
        return player;
    }

    @Override
    public void onPrepared(MediaPlayer media) {
        XLLog.d("TipsMusicPlayer", "TipsMusicPlayer onPrepared");
        mTipsMusicPlayer.start();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false reports the error as not handled by this listener.
        return false;
    }

    public void reset() {
        if (mTipsMusicPlayer != null) {
            // stop() runs only while playing. reset() then returns the player to its idle state so
            // a new data source can be set.
            if (mTipsMusicPlayer.isPlaying()) {
                mTipsMusicPlayer.stop();
            }
            mTipsMusicPlayer.reset();
        }
    }

    public void play(AssetFileDescriptor descriptor) {
        reset();
        // The sound loops, so this delayed reset is what ends it, 10000 ms after play() is called.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                reset();
            }
        }, 10000);

        try {
            mTipsMusicPlayer.setVolume(0.1f, 0.1f);
            // The asset is a slice of the package file, so its offset and length go along.
            mTipsMusicPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            mTipsMusicPlayer.setLooping(true);
            mTipsMusicPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
