/*
 * Keeps one app-wide list of articles in arrival order: addItem() appends non-null articles,
 * pollFirst() and removeFirst() take from the front, and getItem() reads by position. A current
 * play index is stored alongside and no list operation changes it.
 */
package com.cyvolio.deepvoice.mediaPlayer;

import com.cyvolio.deepvoice.bean.ArticleInfo;
import com.cyvolio.deepvoice.utils.XLLog;

import java.util.LinkedList;
import java.util.List;

/**
 * 保存和播放相关的数据
 *
 */

public class PlayListManager {

    private static final String TAG = PlayListManager.class.getSimpleName();
    private static PlayListManager instance = new PlayListManager();

    private LinkedList<ArticleInfo> dataInfos = new LinkedList<ArticleInfo>();

    private PlayListManager() {
    }

    public static PlayListManager getInstance() {
        return instance;
    }

    public synchronized void addItem(ArticleInfo entityInfo) {
        if (entityInfo != null) {
            dataInfos.addLast(entityInfo);
        }
    }

    /**
     * LinkedList.pollFirst() returns null on an empty list, so callers must handle null.
     */
    public synchronized ArticleInfo pollFirst() {
        ArticleInfo info = dataInfos.pollFirst();
        XLLog.d(TAG, "txtEntityInfos.size():" + dataInfos.size());
        return info;
    }

    public ArticleInfo getItem(int position) {
        // Positions outside 0 to size-1 give null, e.g. 3 with three items.
        if (position < 0 || position >= dataInfos.size()) {
            return null;
        }
        return dataInfos.get(position);
    }

    public synchronized void removeFirst() {
        if (dataInfos.size() > 0) {
            dataInfos.pollFirst();
        }
    }

    public synchronized boolean isPlayListEmpty() {
        return dataInfos == null || dataInfos.size() == 0;
    }

    /**
     * Returns the internal list itself, so changes made through it change the play list.
     */
    public List<ArticleInfo> getAllItems() {
        return dataInfos;
    }

    public synchronized int size() {
        return dataInfos.size();
    }

    public void clearPlayList() {
        dataInfos.clear();
    }

    public boolean isInPlayerList(ArticleInfo item) {
        return dataInfos.contains(item);
    }


    private int mCurrentPlayIndex = 0;

    public int getCurrentPlayIndex() {
        return mCurrentPlayIndex;
    }

    public void setCurrentPlayIndex(int currentPlayIndex) {
        mCurrentPlayIndex = currentPlayIndex;
    }
}
