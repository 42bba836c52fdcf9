/*
 * Event carrying a player progress as an int, zero until set.
 */
package com.cyvolio.deepvoice.event;

public class DeepVoicePlayerProgressChangeEvent extends BaseEvent {
    public int playerProgress;
}
