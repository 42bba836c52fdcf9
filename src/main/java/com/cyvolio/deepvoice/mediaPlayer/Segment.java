/*
 * Represents one piece of text with its audio file name and flags for its place in a sequence.
 * Each constructor call takes the next value of a static counter as its index, so segments are
 * numbered in creation order until resetIndex sets the counter back. Equality needs the same
 * index, content and file name.
 */
package com.cyvolio.deepvoice.mediaPlayer;

import android.text.TextUtils;

import java.io.Serializable;

public class Segment implements Serializable {
    /**
     * Counter for the next index; after segments 0, 1 and 2 are created it holds 3.
     */
    private static long dex = 0;
    public String content;
    public String fileName;
    public long position;
    public boolean isLastSegment;
    public boolean isGap;
    public boolean needPlayAfterUpload = false;
    public boolean isDoingNetOpt = false;
    public boolean isFirstSegment = false;
    public long index;
    public int uiState = -1;
    public long speakerId = 1;

    public Segment(String content, String fileName,
                   boolean isFirstSegment,
                    boolean isLastSegment, boolean isGap, long position) {
        this.position = position;
        this.content = content;
        this.fileName = fileName;
        this.isLastSegment = isLastSegment;
        this.isGap = isGap;
        this.isFirstSegment = isFirstSegment;
        // Post-increment: the segment gets the current counter value and the counter moves on by
        // one.
        this.index = dex++;

    }

    /**
     * After a reset, new segments can reuse indexes of older ones, and they compare equal to them
     * if content and file name also match.
     */
    public static void resetIndex() {
        dex = 0;
    }

    /**
     * Numbers the next segment next, e.g. after segments restored with indexes up to next - 1.
     */
    public static void resetIndex(long next) {
        dex = next;
    }

    public long getIndex() {
        return index;
    }

    @Override
    public boolean equals(Object o) {
       // Two segments with the same text and file but different indexes are not equal.
       if (o != null && o instanceof Segment) {
           Segment s = (Segment) o;
           if (s.index == this.index) {
               if (TextUtils.equals(s.content, this.content) &&
                       TextUtils.equals(fileName, s.fileName)) {
                   return  true;
               }
           }
       }
        return false;
    };

    /**
     * Built from the fields equals compares, so equal segments find the same cache entry.
     */
    @Override
    public int hashCode() {
        return 31 * (31 * (int) (index ^ (index >>> 32)) + (content == null ? 0 : content.hashCode()))
                + (fileName == null ? 0 : fileName.hashCode());
    }

    /**
     * Values for the uiState field, whose starting value of -1 is none of these four.
     */
    public class UIState {
        public static final int NORMAL = 0;
        public static final int SELECT = 1;
        public static final int CLICK = 2;
        public static final int PLAYING = 3;
    }
}
