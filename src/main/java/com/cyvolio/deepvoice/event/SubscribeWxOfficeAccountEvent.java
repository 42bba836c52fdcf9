package com.cyvolio.deepvoice.event;

/**
 * 关注微信公众号的事件
 */

public class SubscribeWxOfficeAccountEvent extends BaseEvent {
}
