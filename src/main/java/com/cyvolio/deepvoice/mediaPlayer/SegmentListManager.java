/*
 * Holds one shared, ordered list of Segment objects, reached through getInstance(). Callers fill
 * it at the front, at a position or at the end, then read it by index or by range. Each insert
 * ignores a null item, an empty batch or a position outside 0..size, so a bad call leaves the list
 * unchanged instead of throwing.
 */
package com.cyvolio.deepvoice.mediaPlayer;

import com.cyvolio.deepvoice.utils.XLLog;

import java.util.ArrayList;
import java.util.List;

public class SegmentListManager {
    private static final String TAG = SegmentListManager.class.getSimpleName();
    private static SegmentListManager instance = new SegmentListManager();
    private ArrayList<Segment> segmentList = new ArrayList<>();

    private SegmentListManager() {
    }

    public static SegmentListManager getInstance() {
        return instance;
    }


    public void addItemToFirst(Segment segment) {
        if (segment != null) {
            segmentList.add(0, segment);
        }
    }

    public void addItemToPos(Segment segment, int index) {
        if (segment != null && index >= 0) {
            // An index equal to size appends: with 3 items, index 3 adds at the end and index 4 is
            // ignored.
            if (index <= segmentList.size()) {
                segmentList.add(index, segment);
            }
        }
    }

    public void addItemToLast(Segment segment) {
        if (segment != null) {
            segmentList.add(segment);
        }
    }

    public void addBatchItemToFirst(List<Segment> batchSegment) {
        if (batchSegment != null && batchSegment.size() > 0) {
            segmentList.addAll(0, batchSegment);
        }
    }

    public void addBatchItemToPos(List<Segment> batchSegmentList, int index) {
        if (batchSegmentList != null && (batchSegmentList.size() > 0 && index >= 0)) {
            if (index <= segmentList.size()) {
                segmentList.addAll(index, batchSegmentList);
            }
        }
    }

    public void addBatchItemToLast(List<Segment> batchSegmentList) {
        if (batchSegmentList != null && batchSegmentList.size() > 0) {
            segmentList.addAll(batchSegmentList);
        }
    }

    /**
     * 获得[startIndex,endIndex)区间的片段
     */
    public List<Segment> getBatchSegment(int startIndex, int endIndex) {
        // Null signals an illegal range. Otherwise the result is a subList view backed by
        // segmentList, not a copy, and a later structural change to segmentList can make using it
        // throw. For 5 items, (1, 1) gives an empty list and (2, 6) gives null.
        List<Segment> segmentArrayList = null;
        if (startIndex < 0 || endIndex > segmentList.size() || startIndex > endIndex) {
            XLLog.d(TAG, "index illegal");
        } else {
            segmentArrayList = segmentList.subList(startIndex, endIndex);
        }
        return segmentArrayList;
    }

    public List<Segment> getAllSegment() {
        // Returns the live list itself, so a caller's changes alter the shared state directly.
        return segmentList;
    }

    public void clear() {
        segmentList.clear();
    }

    public Segment getItem(int index) {
        Segment segment = null;
        // A negative or out-of-range index gives null instead of throwing.
        if (segmentList != null && !segmentList.isEmpty() && index >= 0 && index < segmentList.size()) {
            segment = segmentList.get(index);
        }
        return segment;
    }

    public int size() {
        int size = 0;
        if (segmentList != null) {
            size = segmentList.size();
        }
        return size;
    }
}
