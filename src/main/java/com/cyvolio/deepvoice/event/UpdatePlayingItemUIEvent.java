/*
 * Event carrying an ArticleInfo in a public field, null until set.
 */
package com.cyvolio.deepvoice.event;

import com.cyvolio.deepvoice.bean.ArticleInfo;

public class UpdatePlayingItemUIEvent extends BaseEvent{
    public ArticleInfo articleInfo;
}
