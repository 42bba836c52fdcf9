package com.cyvolio.deepvoice.event;

/**
 * Describe:前往播放音乐页面
 */

public class GotoPlayerEvent extends BaseEvent {
}
