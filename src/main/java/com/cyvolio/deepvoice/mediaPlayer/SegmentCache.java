/*
 * Keeps one process-wide map from a Segment to a file path, reached through getIntance(). addCache
 * stores a path, getCache looks it up and logs whether the segment had one, and removeCache and
 * clearCache drop entries. Lookups go through HashMap, so they rely on Segment's own equals and
 * hashCode.
 */
package com.cyvolio.deepvoice.mediaPlayer;

import android.text.TextUtils;

import com.cyvolio.deepvoice.utils.XLLog;

import java.util.HashMap;
import java.util.Map;

public class SegmentCache {
    private static SegmentCache intance = new SegmentCache();
    private static final String TAG = SegmentCache.class.getSimpleName();

    private Map<Segment, String> segmentCacheMap = new HashMap<>();

    private SegmentCache() {
    }

    public static SegmentCache getIntance() {
        return intance;
    }

    public String getCache(Segment segmentKey) {
        // Stays null for a null key or a segment with no entry. A stored path is never empty,
        // because addCache refuses empty paths.
        String resultPath = null;
        if (segmentKey != null) {
            resultPath = segmentCacheMap.get(segmentKey);
            if (!TextUtils.isEmpty(resultPath)) {
                XLLog.d(TAG, "片段:" + segmentKey.index + "有缓存");
            } else {
                XLLog.d(TAG, "片段:" + segmentKey.index + "无缓存");
            }
        }
        return resultPath;
    }

    public void addCache(Segment segmentKey, String filePath) {
        // A null segment or an empty path is ignored. Adding the same segment again replaces its
        // path.
        if (segmentKey != null && !TextUtils.isEmpty(filePath)) {
            XLLog.d(TAG, "添加缓存：" + segmentKey.index);
            segmentCacheMap.put(segmentKey, filePath);
        }
    }

    public void removeCache(Segment segmentKey) {
        if (segmentKey != null) {
            segmentCacheMap.remove(segmentKey);
        }
    }

    public void clearCache() {
        segmentCacheMap.clear();
    }
}
