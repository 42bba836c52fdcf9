/*
 * Keeps each user's playback history in shared preferences through one eagerly created instance.
 * Every public call reads or rewrites the whole stored list for a single user id. A user id of 0
 * counts as no user: adds and clears do nothing, and reads return null.
 */
package com.cyvolio.deepvoice.ui.play;

import com.cyvolio.deepvoice.bean.ArticleInfo;
import com.cyvolio.deepvoice.bean.PlayerHistoryModel;
import com.cyvolio.deepvoice.utils.SharedPrefsUtil;

import java.util.ArrayList;
import java.util.List;

public class PlayerHistoryManager {
    private static PlayerHistoryManager instance = new PlayerHistoryManager();

    public static PlayerHistoryManager getInstance(){
        return instance;
    }

    private PlayerHistoryManager() {
    }


    public void addHistory(long userId, ArticleInfo info, float curPercent) {
        if (info == null || userId == 0) {
            return;
        }
        PlayerHistoryModel historyModel = new PlayerHistoryModel();
        historyModel.info = info;
        historyModel.percent = curPercent;

        List<PlayerHistoryModel> history = SharedPrefsUtil.getPlayerHistory(userId);
        // An entry is appended only when List.contains finds no equal one. Whether replaying an
        // article at a new percent adds a second entry therefore depends on how PlayerHistoryModel
        // defines equals.
        if (!history.contains(historyModel)) {    // 如果已经存在，就不再添加
            history.add(historyModel);
            SharedPrefsUtil.putPlayerHistory(userId, history);
        }
    }

    private boolean contain(long userId, PlayerHistoryModel historyModel) {
        if (historyModel == null || userId == 0) {
            return false;
        }
        List<PlayerHistoryModel> history = SharedPrefsUtil.getPlayerHistory(userId);
        if (history.contains(historyModel)) {
            return true;
        }
        return false;
    }

    /*
    * userId == 0 时返回 null，否则返回已保存的播放记录
    * */
    public List<PlayerHistoryModel> getPlayerHistory(long userId) {
        if (userId == 0) {
            return null;
        }
        return SharedPrefsUtil.getPlayerHistory(userId);
    }

    public void clearHisotry(long userId) {
        if (userId == 0) {
            return;
        }
        // Clearing stores an empty list for the user instead of deleting the stored entry.
        List<PlayerHistoryModel> history = new ArrayList<>();
        SharedPrefsUtil.putPlayerHistory(userId, history);
    }

}
