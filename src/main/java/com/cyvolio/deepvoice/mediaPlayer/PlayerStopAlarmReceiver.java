/*
 * On the alarm, looks up the player service through PlayerServiceDamon, pauses it only when a
 * service and a current play item both exist, and always posts a PlayerStopEvent on the default
 * EventBus, even when nothing was paused.
 */
package com.cyvolio.deepvoice.mediaPlayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyvolio.deepvoice.event.PlayerStopEvent;
import com.cyvolio.deepvoice.ui.play.PlayerItemManager;
import com.cyvolio.deepvoice.utils.XLLog;

import de.greenrobot.event.EventBus;

/**
 * Receives the sleep timer's "schedule_an_alarm_action" alarm: pauses playback through the player
 * service and tells the player screens that playback stopped.
 */
public class PlayerStopAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        XLLog.d("PlayerStopAlarmReceiver", "sleep timer fired");
        DeepVoiceMediaPlayerService service = PlayerServiceDamon.getInstance().getService();
        // pause() saves the position of the current item, so there must be one.
        if (service != null && PlayerItemManager.getInstance().getCurrentPlayItem() != null) {
            service.pause();
        }
        EventBus.getDefault().post(new PlayerStopEvent());
    }
}
