package com.cyvolio.deepvoice.event;

/**
 * 不再提示订阅微信公众号，相关事件
 */

public class UnSubscribeWxOfficeAccountEvent extends BaseEvent {
}
