package com.cyvolio.deepvoice.event;

/**
 * 取消关注相关的Event
 */

public class ConcernCancelEvent extends BaseEvent {
}
