/*
 * Decodes the GIF once into a Movie and animates it by redrawing: each running onDraw turns the
 * uptime clock into a time within the loop, draws that frame fitted and centred, and requests the
 * next frame. setPaused uses the last frame time to move mMovieStart so playback resumes in place.
 * With no resource or a failed decode, mMovie stays null and nothing is drawn.
 */
package com.cyvolio.deepvoice.commonview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.cyvolio.deepvoice.R;
import com.cyvolio.deepvoice.utils.XLLog;

import java.io.IOException;
import java.io.InputStream;

/**
 * View that plays an animated GIF resource (attribute gif) scaled to fit the view. While paused
 * (attribute paused, or setPaused(true)) it keeps showing the frame it reached.
 */
public class GifView extends View {

    private static final String TAG = "GifView";

    /**
     * Frame time used for a GIF that reports no duration.
     */
    private static final int DEFAULT_MOVIE_DURATION = 1000;

    private Movie mMovie;
    private long mMovieStart;
    private int mCurrentAnimationTime;
    private boolean mPaused;

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Movie frames are drawn in software.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.GifView, 0, 0);
        int movieResourceId = array.getResourceId(R.styleable.GifView_gif, 0);
        mPaused = array.getBoolean(R.styleable.GifView_paused, false);
        array.recycle();

        // A missing gif attribute gives 0, so no stream is opened and mMovie stays null.
        if (movieResourceId != 0) {
            InputStream is = getResources().openRawResource(movieResourceId);
            mMovie = Movie.decodeStream(is);
            // A failed close is only logged; the decoded movie is kept.
            try {
                is.close();
            } catch (IOException e) {
                XLLog.e(TAG, "close gif resource failed: " + e.getMessage());
            }
        }
    }

    public void setPaused(boolean paused) {
        mPaused = paused;
        // Resuming continues from the frame shown while paused.
        if (!paused) {
            mMovieStart = SystemClock.uptimeMillis() - mCurrentAnimationTime;
        }
        invalidate();
    }

    public boolean isPaused() {
        return mPaused;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Natural size is the movie size plus padding; resolveSize lets an exact or at-most parent
        // spec override it.
        int width = getPaddingLeft() + getPaddingRight();
        int height = getPaddingTop() + getPaddingBottom();
        if (mMovie != null) {
            width += mMovie.width();
            height += mMovie.height();
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mMovie == null) {
            return;
        }
        if (!mPaused) {
            updateAnimationTime();
        }
        drawMovieFrame(canvas);
        if (!mPaused) {
            postInvalidateOnAnimation();
        }
    }

    private void updateAnimationTime() {
        long now = SystemClock.uptimeMillis();
        // Zero means not started, so the first running frame begins the loop at time 0.
        if (mMovieStart == 0) {
            mMovieStart = now;
        }
        int duration = mMovie.duration();
        if (duration == 0) {
            duration = DEFAULT_MOVIE_DURATION;
        }
        // Elapsed time wraps around the duration; for a 1000 ms movie, 2350 ms after the start
        // gives frame time 350.
        mCurrentAnimationTime = (int) ((now - mMovieStart) % duration);
    }

    private void drawMovieFrame(Canvas canvas) {
        int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        int movieWidth = mMovie.width();
        int movieHeight = mMovie.height();
        // Before layout, or for a movie with a zero side, nothing is drawn; this also keeps the
        // scale from dividing by zero.
        if (availableWidth <= 0 || availableHeight <= 0 || movieWidth <= 0 || movieHeight <= 0) {
            return;
        }
        // The smaller ratio keeps the whole frame inside while keeping its aspect; a 100x50 movie
        // in a 300x300 area scales by 3, giving 300x150 with left 0 and top 75 plus padding.
        float scale = Math.min((float) availableWidth / movieWidth, (float) availableHeight / movieHeight);
        float left = getPaddingLeft() + (availableWidth - movieWidth * scale) / 2;
        float top = getPaddingTop() + (availableHeight - movieHeight * scale) / 2;

        mMovie.setTime(mCurrentAnimationTime);
        canvas.save();
        canvas.translate(left, top);
        canvas.scale(scale, scale);
        mMovie.draw(canvas, 0, 0);
        canvas.restore();
    }
}
