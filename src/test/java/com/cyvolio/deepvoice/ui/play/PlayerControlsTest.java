/*
 * Exercises the player's controls against the stub host and Robolectric's media player shadows. A
 * create listener records every MediaPlayer the code makes, and audio finds the one whose data
 * source is the current segment URL. Pause and resume are checked on that player's position, a
 * speaker change on the TTS request it causes, and the sleep timer on the alarm it schedules. A
 * second test opens the player with no current item, recreates it, and checks that one article
 * page remains and that adding to the listen list leaves the screen open.
 */
package com.cyvolio.deepvoice.ui.play;

import android.app.AlarmManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.support.v4.app.Fragment;

import com.cyvolio.deepvoice.ListScreens;
import com.cyvolio.deepvoice.MainActivity;
import com.cyvolio.deepvoice.R;
import com.cyvolio.deepvoice.TestHost;
import com.cyvolio.deepvoice.mediaPlayer.DeepVoiceMediaPlayerService;
import com.cyvolio.deepvoice.mediaPlayer.DeepVoiceRefactorMediaPlayer.PlayerState;
import com.cyvolio.deepvoice.mediaPlayer.PlayerServiceDamon;
import com.cyvolio.deepvoice.stub.StubServer;
import com.cyvolio.deepvoice.utils.LoginUtil;
import com.cyvolio.deepvoice.utils.SharedPrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The player's controls on a sentence being read: pause/resume, speaker, sleep timer. */
@RunWith(RobolectricTestRunner.class)
public class PlayerControlsTest {
    /**
     * Filled by the create listener set at the start of the first test and never cleared, so audio
     * scans every player made, old ones included.
     */
    private final List<MediaPlayer> created = new ArrayList<MediaPlayer>();
    /**
     * Set once openFirstFindArticle has started the player; audio and playing read it, so they
     * work only after that.
     */
    private DeepVoiceMediaPlayerService service;

    /** The device's audio player holding the sentence being read, or null. */
    private MediaPlayer audio() {
        // Compares data sources, so the first created player on the current URL wins; with no
        // current URL or no match the result is null.
        for (MediaPlayer p : created) {
            if (DataSource.toDataSource(service.getCurrentSegmentUrl()).equals(shadowOf(p).getDataSource())) {
                return p;
            }
        }
        return null;
    }

    /**
     * A current URL that differs from notUrl and whose player is playing. An empty notUrl accepts
     * any sentence; the last URL makes the poll wait for the next one.
     */
    private Callable<Boolean> playing(final String notUrl) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String url = service.getCurrentSegmentUrl();
                return url != null && !url.equals(notUrl) && audio() != null && audio().isPlaying();
            }
        };
    }

    @Test
    public void pauseResumeSpeakerChangeAndSleepTimer() throws Exception {
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                created.add(player);
            }
        });
        final StubServer server = TestHost.setUpHost();
        PlayerJobTest.audioOf(3000); // long enough for a sentence asked again to come back while it plays
        PlayerNewActivity player = PlayerJobTest.openFirstFindArticle();
        service = PlayerServiceDamon.getInstance().getService();
        assertEquals(PlayerState.IDLE, service.getPlayerState()); // nothing posted yet
        PlayerJobTest.play("first sentence", playing(""));
        // Lets 400 ms of the 3000 ms sound pass, so there is a position to hold through the pause.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        String url = service.getCurrentSegmentUrl();
        int at = audio().getCurrentPosition();

        // pause holds the sentence and its position, and saves the sentence index for the article
        player.findViewById(R.id.layout_play).performClick();
        assertEquals(PlayerState.PAUSE, service.getPlayerState());
        // A full sentence's length of looper time passes while paused; neither the URL nor the
        // position may move.
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertEquals(url, service.getCurrentSegmentUrl());
        assertEquals(at, audio().getCurrentPosition());
        String hash = PlayerItemManager.getInstance().getCurrentPlayItem().getSelectedForm().file_hash;
        // The saved play position for the selected form's file_hash equals the service's progress
        // at the pause.
        assertEquals(service.getProgress(), SharedPrefsUtil.getPlayDuration(hash));
        // resume goes on from there: the rest of the sentence, then the next one
        player.findViewById(R.id.layout_play).performClick();
        assertEquals(PlayerState.PLAYING, service.getPlayerState());
        // Runs to 100 ms short of the sentence's end: with at = 400 that is 3000 - 400 - 100 =
        // 2500 ms, and the same sentence must still be current.
        ShadowLooper.idleMainLooper(3000 - at - 100, TimeUnit.MILLISECONDS);
        assertEquals(url, service.getCurrentSegmentUrl());
        // Waits for a URL other than url, the sentence after the one paused.
        PlayerJobTest.play("next sentence", playing(url));

        // another speaker: the sentence being read is asked for again with that speaker and read again
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // Requests up to this count are skipped; only those made after the speaker tap are
        // searched.
        final int asked = server.ttsRequests().size();
        final String sentence = service.getCurrentSegmentContent().trim();
        url = service.getCurrentSegmentUrl();
        final StubServer.TtsRequest[] again = new StubServer.TtsRequest[1];
        player.findViewById(R.id.layout_img_titlebar_right).performClick();
        player.findViewById(R.id.layout_more_speaker).performClick();
        // The poll below expects this choice to show up at the stub server as speakerId 0.
        player.findViewById(R.id.img_xiaoling).performClick();
        PlayerJobTest.play("the sentence asked again", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Keeps the last new request with speakerId 0 whose text equals the trimmed
                // current sentence.
                for (StubServer.TtsRequest r : server.ttsRequests().subList(asked, server.ttsRequests().size())) {
                    if (r.speakerId == 0 && r.text.equals(sentence)) {
                        again[0] = r;
                    }
                }
                return again[0] != null;
            }
        });
        // Then waits for a URL other than the one from before the change, and checks it is the new
        // request's audio for the same sentence.
        PlayerJobTest.play("the sentence read again", playing(url));
        assertEquals(again[0].audioUrl, service.getCurrentSegmentUrl());
        assertEquals(sentence, service.getCurrentSegmentContent().trim());

        // the sleep timer's alarm pauses playback
        player.findViewById(R.id.layout_img_titlebar_right).performClick();
        player.findViewById(R.id.layout_more_timeclose).performClick();
        player.findViewById(R.id.layout_30timer).performClick();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) player.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // Scheduled 30 × 60 × 1000 = 1,800,000 ms from now on the elapsed-time clock.
        assertEquals(SystemClock.elapsedRealtime() + 30 * 60 * 1000, alarm.triggerAtTime);
        assertTrue(audio().isPlaying());
        // Firing the alarm by hand stands in for the 30 minutes passing.
        alarms.fireAlarm(alarm);
        PlayerJobTest.play("sleep timer pause", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return service.getPlayerState() == PlayerState.PAUSE;
            }
        });
        assertFalse(audio().isPlaying());
    }

    @Test
    public void playerWithNothingPlayedYetKeepsOneArticlePageAcrossRecreationAndAddsNothing() {
        // No audioOf call here, since nothing is played.
        TestHost.setUpHost();
        MainActivity main = ListScreens.startFromSplash();
        // Cleared after startFromSplash, so the player opens with no current item.
        PlayerItemManager.getInstance().setCurrentPlayerItem(null); // a fresh start: nothing played yet
        LoginUtil.login(main);
        // The nanoTime suffix keeps this login code from repeating between runs.
        ListScreens.weChatLogin("player-empty-" + System.nanoTime(), 100);
        // the play icon of the settings screen opens the player whatever is current
        ActivityController<PlayerNewActivity> controller = Robolectric.buildActivity(PlayerNewActivity.class).setup();

        // turned: the restored article page stays the only one
        controller.recreate();
        PlayerNewActivity player = controller.get();
        int pages = 0;
        // Counts the fragments that are PlayerNewFragment after recreation.
        for (Fragment f : player.getSupportFragmentManager().getFragments()) {
            pages += f instanceof PlayerNewFragment ? 1 : 0;
        }
        assertEquals(1, pages);

        // more → add to the listen list, with no article: nothing to add, the screen stays
        player.findViewById(R.id.layout_img_titlebar_right).performClick();
        player.findViewById(R.id.layout_more_addcollection).performClick();
        // Gives any queued work 200 ms to run before checking the screen is still open.
        TestHost.settle(200);
        assertFalse(player.isFinishing());
    }
}
