/*
 * Event carrying a play or stop command, null until set.
 */
package com.cyvolio.deepvoice.event;

/**
 * 播放关注音乐的事件
 */

public class PlayTipsMusicEvent extends BaseEvent {
    public enum PlayerTipsMusicEventType {STOP,PLAY}
    public PlayerTipsMusicEventType playerTipsMusicEventType;
}
