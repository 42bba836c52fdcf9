/*
 * Holds the article that is currently playing in one shared instance and announces each change on
 * the default EventBus, so views can refresh without polling.
 */
package com.cyvolio.deepvoice.ui.play;

import com.cyvolio.deepvoice.bean.ArticleInfo;
import com.cyvolio.deepvoice.event.UpdatePlayingItemUIEvent;

import de.greenrobot.event.EventBus;

public class PlayerItemManager {

    private static PlayerItemManager instance = new PlayerItemManager();

    public static PlayerItemManager getInstance() {
        return instance;
    }

    private ArticleInfo mCurrentPlayItem;

    public void setCurrentPlayerItem(ArticleInfo item) {
        // The field is updated before the event is posted, and a null item is stored and posted as
        // well.
        this.mCurrentPlayItem = item;
        UpdatePlayingItemUIEvent event = new UpdatePlayingItemUIEvent();
        event.articleInfo = item;
        EventBus.getDefault().post(event);
    }

    public ArticleInfo getCurrentPlayItem() {
        return this.mCurrentPlayItem;
    }

}
