package com.cyvolio.deepvoice.event;

/**
 * Describe:前往登陆
 */

public class GotoLoginEvent extends BaseEvent {
}
