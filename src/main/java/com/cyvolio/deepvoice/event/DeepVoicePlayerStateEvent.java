/*
 * Event carrying a DeepVoiceRefactorMediaPlayer.PlayerState in a public field, null until set.
 */
package com.cyvolio.deepvoice.event;

import com.cyvolio.deepvoice.mediaPlayer.DeepVoiceRefactorMediaPlayer;

public class DeepVoicePlayerStateEvent extends BaseEvent {
    public DeepVoiceRefactorMediaPlayer.PlayerState playerState;
}
