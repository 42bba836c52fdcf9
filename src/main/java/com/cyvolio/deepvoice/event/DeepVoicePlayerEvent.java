/*
 * Event carrying a player state of idle, play or pause.
 */
package com.cyvolio.deepvoice.event;

public class DeepVoicePlayerEvent extends BaseEvent {
    public enum PlayerEventType {
        IDLE,
        PLAY,
        PAUSE,
    }
    public PlayerEventType eventType;
}
