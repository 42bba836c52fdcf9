package com.cyvolio.deepvoice.event;

/**
 * Describe: 登录成功事件
 */

public class LoginSuccessEvent extends BaseEvent {
}
