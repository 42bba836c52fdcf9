package com.cyvolio.deepvoice.event;

/**
 * 关注成功相关的Event
 */

public class ConcernSuccessEvent extends BaseEvent {
}
