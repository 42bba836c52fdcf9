/*
 * Keeps the ordered list of Section objects in one shared ArrayList. Items can be inserted at the
 * front, at an index or at the end, singly or in batches. Null items, null or empty batches and
 * out-of-range indexes are ignored without error. Reads return null for bad indexes or ranges. The
 * range read gives a view and getAllSections gives the list itself, not copies. No method takes a
 * lock.
 */
package com.cyvolio.deepvoice.mediaPlayer;

import com.cyvolio.deepvoice.utils.XLLog;

import java.util.ArrayList;
import java.util.List;

public class SectiontListManager {
    private static final String TAG = SectiontListManager.class.getSimpleName();

    private static SectiontListManager instance = new SectiontListManager();

    public static SectiontListManager getInstance() {
        return instance;
    }

    private SectiontListManager() {
    }

    private ArrayList<Section> sectionList = new ArrayList<>();

    public void addItemToFirst(Section section) {
        if (section != null) {
            sectionList.add(0, section);
        }
    }

    public void addItemToPos(Section section, int index) {
        if (section == null || index < 0) {
            return;
        }

        // An index equal to size is allowed and appends at the end; for example, index 3 on a
        // three-item list.
        if (index > sectionList.size()) {
            return;
        }

        sectionList.add(index, section);
    }

    public void addItemToLast(Section section) {
        if (section != null) {
            sectionList.add(section);
        }
    }

    public void addBatchItemToFirst(List<Section> itemList) {
        if (itemList != null && itemList.size() > 0) {
            sectionList.addAll(0, itemList);
        }
    }

    public void addBatchItemToLast(List<Section> itemList) {
        if (itemList != null && itemList.size() > 0) {
            sectionList.addAll(itemList);
        }
    }

    /**
     * endIndex is exclusive. A rejected range is logged and returns null instead of throwing.
     */
    public List<Section> getBatchSection(int startIndex, int endIndex) {
        if (startIndex < 0 || endIndex > sectionList.size() || startIndex > endIndex) {
            XLLog.d(TAG, "index illegal");
            return null;
        }

        return sectionList.subList(startIndex, endIndex);
    }

    public List<Section> getAllSections() {
        return sectionList;
    }

    public void clear() {
        sectionList.clear();
    }

    public Section getItem(int index) {
        if (sectionList == null || sectionList.isEmpty() || (index < 0) || (index >= sectionList.size())) {
            return null;
        }

        return sectionList.get(index);
    }

    public int size() {
        return sectionList == null ? 0 : sectionList.size();
    }
}
