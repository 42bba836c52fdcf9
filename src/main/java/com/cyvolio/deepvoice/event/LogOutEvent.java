package com.cyvolio.deepvoice.event;

/**
 * Describe: 退出登录
 */

public class LogOutEvent extends BaseEvent {
}
