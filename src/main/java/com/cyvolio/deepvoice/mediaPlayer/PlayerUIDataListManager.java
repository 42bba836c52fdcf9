/*
 * Keeps the article list the player UI shows, as a LinkedList of ArticleInfo, and tells registered
 * listeners after changes. Single-item adds skip null and items already present, and batch adds
 * notify only if something was added. addAll and clear replace or empty the list and always
 * notify. Reads hand out the live list or subList views, not copies, so later changes show through
 * them. The current play index is stored here, but no method ties it to the list.
 */
package com.cyvolio.deepvoice.mediaPlayer;

import com.cyvolio.deepvoice.bean.ArticleInfo;
import com.cyvolio.deepvoice.utils.XLLog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PlayerUIDataListManager {
    private static final String TAG = PlayerUIDataListManager.class.getSimpleName();

    public interface DataChangeListener {
        void onDataChange();
    }

    private static PlayerUIDataListManager instance = new PlayerUIDataListManager();

    /**
     * Listeners are called synchronously, in registration order, on the thread making the change.
     * A listener added twice is called twice.
     */
    private List<DataChangeListener> mDataChangeListeners = new ArrayList<DataChangeListener>();

    public void addDataChangeListener(DataChangeListener dataChangeListener) {
        if (dataChangeListener != null) {
            mDataChangeListeners.add(dataChangeListener);
        }
    }

    public void removeDataChangeListener(DataChangeListener dataChangeListener) {
        if (dataChangeListener != null) {
            mDataChangeListeners.remove(dataChangeListener);
        }
    }

    public void notifyDataChange() {
        for (DataChangeListener dataChangeListener : mDataChangeListeners) {
            dataChangeListener.onDataChange();
        }
    }

    public static PlayerUIDataListManager getInstance() {
        return instance;
    }

    private PlayerUIDataListManager() {
    }

    /**
     * 从尾部添加Item
     */
    public void addItem(ArticleInfo item) {
        if (item == null) {
            return;
        }

        // Duplicates are detected with contains, which uses ArticleInfo.equals.
        if (dataInfos.contains(item)) {
            return;
        }

        dataInfos.addLast(item);
        notifyDataChange();
    }

    public void addItems(List<ArticleInfo> items) {
        if (items == null || items.size() == 0) {
            return;
        }

        boolean isDataChanged = false;
        // Checks contains against the list as it grows, so an item repeated inside items is added
        // only once.
        for (ArticleInfo item : items) {
            if (dataInfos.contains(item)) {
                continue;
            }

            isDataChanged = true;
            dataInfos.add(item);
        }

        if (isDataChanged) {
            notifyDataChange();
        }
    }

    public void addAll(List<ArticleInfo> infos) {
        dataInfos.clear();
        if (infos == null || infos.size() == 0) {
            notifyDataChange();
            return;
        }

        dataInfos.addAll(infos);
        notifyDataChange();
    }

    /**
     * Returns null for a bad range instead of throwing. endIndex is exclusive; for example, (0,
     * size) is the whole list.
     */
    public List<ArticleInfo> getSubList(int startIndex, int endIndex) {
        if (startIndex > endIndex || startIndex < 0 || endIndex > dataInfos.size()) {
            return null;
        }

        return dataInfos.subList(startIndex, endIndex);
    }

    /**
     * A startIndex equal to size is allowed and gives an empty view.
     */
    public List<ArticleInfo> getSubList(int startIndex) {
        if ((startIndex < 0) || (startIndex > dataInfos.size())) {
            return null;
        }

        return  dataInfos.subList(startIndex, dataInfos.size());
    }

    @SuppressWarnings("unused")
    public ArticleInfo pollFirst() {
        ArticleInfo head = dataInfos.pollFirst();
        XLLog.d(TAG, "txtEntityInfos.size():" + dataInfos.size());
        notifyDataChange();
        return head;
    }

    public ArticleInfo getItem(int index) {
        if (index >= 0 && index < dataInfos.size()) {
            return dataInfos.get(index);
        }else {
            return null;
        }
    }

    public boolean empty() {
        if (dataInfos == null || dataInfos.size() == 0) {
            return true;
        }

        return false;
    }

    /**
     * Returns the internal list itself, so changes made through it do not notify listeners.
     */
    public List<ArticleInfo> getAllItems() {
        return dataInfos;
    }

    /**
     * Only size is synchronized; the other methods take no lock.
     */
    public synchronized int size() {
        return dataInfos.size();
    }

    public void clear() {
        dataInfos.clear();
        notifyDataChange();
    }

    public boolean contain(ArticleInfo item) {
        return dataInfos.contains(item);
    }

    /**
     * A plain value with no range check against the list.
     */
    private int mCurrentPlayIndex;

    private LinkedList<ArticleInfo> dataInfos = new LinkedList<>();

    public int getCurrentPlayIndex() {
        return mCurrentPlayIndex;
    }

    public void setCurrentPlayIndex(int currentPlayIndex) {
        mCurrentPlayIndex = currentPlayIndex;
    }
}
