/*
 * Numeric failure codes that DeepVoiceMediaPlayer appends to its log messages, one constant for
 * each kind of failure.
 */
package com.cyvolio.deepvoice.mediaPlayer;

public class DeepVoiceMediaPlayerErroCode {
    public static final int URL_ERROR = 1;
    public static final int SETURL_ERROR = 2;
    public static final int PREPARE_ERROR = 3;
    public static final int PAUSE_ERROR = 4;
    public static final int RESUME_ERROR = 5;
    public static final int STOP_ERROR = 6;
    public static final int SEGINDEX_ILLEGAL = 7;
}
