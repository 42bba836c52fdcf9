/*
 * Event carrying an int player status drawn from the nested PlayerStatus constants, pause through
 * complete; a new event starts at STOP.
 */
package com.cyvolio.deepvoice.event;

/**
 * Describe: 播放器状态
 */

public class PlayerStatusEvent extends BaseEvent {
    public int playerStatus = PlayerStatus.STOP;

    public class PlayerStatus{
        public static final int PAUSE = 0;
        public static final int STOP = 1;
        public static final int PLAYING = 2;
        public static final int ERROR = 3;
        public static final int COMPLETE = 4;
    }
}
