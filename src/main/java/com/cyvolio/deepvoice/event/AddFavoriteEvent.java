package com.cyvolio.deepvoice.event;

/**
 * 已添加到收藏
 */

public class AddFavoriteEvent extends BaseEvent {
}
