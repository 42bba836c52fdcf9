/*
 * Event carrying an int player status that starts at STOP; its nested constants repeat the same
 * five values as PlayerStatusEvent's.
 */
package com.cyvolio.deepvoice.event;

/**
 * Describe: 播放器停止
 */

public class PlayerStopEvent extends BaseEvent {
    public int playerStatus = PlayerStatus.STOP;

    public class  PlayerStatus{
        public static final int PAUSE = 0;
        public static final int STOP = 1;
        public static final int PLAYING = 2;
        public static final int ERROR = 3;
        public static final int COMPLETE = 4;
    }
}
