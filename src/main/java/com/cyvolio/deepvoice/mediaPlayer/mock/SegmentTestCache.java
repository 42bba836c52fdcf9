/*
 * Keeps one shared map from a Long key to a Segment and can return all stored segments sorted by
 * their index. Adding under an existing key replaces the earlier segment. testCache is public, so
 * callers can also change the map directly.
 */
package com.cyvolio.deepvoice.mediaPlayer.mock;

import com.cyvolio.deepvoice.mediaPlayer.Segment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SegmentTestCache {
    private static SegmentTestCache instance = new SegmentTestCache();

    public Map<Long, Segment> testCache = new HashMap<>();

    private SegmentTestCache() {
    }


    public Segment getCache(Long key) {
        // Null when nothing is stored under key.
        return testCache.get(key);
    }


    public static SegmentTestCache getInstance() {
        return instance;
    }


    public void addCache(Long key, Segment segment) {
        testCache.put(key, segment);
    }


    public void clearCache() {
        testCache.clear();
    }

    public int getCacheCount() {
        return testCache.size();
    }

    public List<Segment> getAllContent() {
        final List<Segment> resultList = new ArrayList<>();
        //使用迭代器遍历
        Iterator<Map.Entry<Long, Segment>> iterator = testCache.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Long, Segment> next = iterator.next();
            resultList.add(next.getValue());
        }

        // HashMap iteration order is unspecified, so the values are sorted ascending by index. The
        // sort is stable, so segments with equal index keep their iteration order.
        Collections.sort(resultList, new Comparator<Segment>() {
            @Override
            public int compare(Segment o1, Segment o2) {
                return o1.index < o2.index ? -1 : o1.index > o2.index ? 1 : 0;
            }
        });

        return resultList;
    }
}
