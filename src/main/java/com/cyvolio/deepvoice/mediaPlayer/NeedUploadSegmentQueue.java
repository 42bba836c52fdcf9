/*
 * Keeps an ordered list of segments with no repeats: adding a segment already present moves it to
 * the requested end, and getFirst() and getLast() remove and return an end, or null when empty.
 */
package com.cyvolio.deepvoice.mediaPlayer;

import java.util.LinkedList;

public class NeedUploadSegmentQueue {
    private LinkedList<Segment> mSegmentQueue;

    public NeedUploadSegmentQueue() {
        mSegmentQueue = new LinkedList<Segment>();
    }

    public void addItemToLast(Segment se) {
        // Skips the move when the segment is already last; [A,B,C] with A added becomes [B,C,A].
        if (mSegmentQueue.isEmpty() || mSegmentQueue.indexOf(se) != mSegmentQueue.size() - 1) {
            mSegmentQueue.remove(se);
            mSegmentQueue.add(se);
        }
    }

    public void addItemToFirst(Segment se) {
        if (mSegmentQueue.indexOf(se) != 0) {
            mSegmentQueue.remove(se);
            mSegmentQueue.add(0, se);
        }
    }

    public Segment getLast() {
        return mSegmentQueue.pollLast();
    }

    public Segment getFirst() {
        return mSegmentQueue.pollFirst();
    }

    public void clear() {
        mSegmentQueue.clear();
    }

}
