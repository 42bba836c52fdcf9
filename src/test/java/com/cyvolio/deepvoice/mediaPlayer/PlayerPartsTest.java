/*
 * Tests the player's parts under Robolectric: the older DeepVoiceMediaPlayer with a cached
 * sentence, TipsMusicPlayer with a slice of a file, SegmentCache lookups by a deserialized copy,
 * DeepVoiceMediaPlayerService when sentence requests are refused or overtaken, and CheckTTs with
 * no network. The players, caches and lists are singletons or static state shared across tests, so
 * a test clears what it reads or registers and unregisters around its checks. Asynchronous results
 * are polled through TestHost; the waitWithClock calls also step the looper's clock so posted work
 * can run.
 */
package com.cyvolio.deepvoice.mediaPlayer;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import com.cyvolio.deepvoice.TestHost;
import com.cyvolio.deepvoice.event.PlayerStatusEvent;
import com.cyvolio.deepvoice.plugin.DeepVoicePlayerFragment;
import com.cyvolio.deepvoice.utils.SharedPrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The player's parts: sentence requests and playback, the tips sound, the audio cache. */
@RunWith(RobolectricTestRunner.class)
public class PlayerPartsTest {

    /** Keeps the status codes the players post. */
    public static class Statuses {
        /**
         * Status codes in the order they were posted.
         */
        public final List<Integer> seen = new ArrayList<>();

        /**
         * Once registered, EventBus finds this method by its onEvent name and by default calls it
         * on the posting thread, so the code is added as the player posts it.
         */
        public void onEvent(PlayerStatusEvent event) {
            seen.add(event.playerStatus);
        }
    }

    @Test
    public void olderPlayerPlaysTheSentenceAsksForTheNextTwoAndReportsErrors() {
        TestHost.setAudioDuration(1000);
        // The numbering starts again from 0 here, which is why the expected requests below are
        // exactly 1 and 2.
        Segment.resetIndex();
        // The fragment's list is static and shared, so it is cleared before filling and again
        // before the test ends.
        List<Segment> sentences = DeepVoicePlayerFragment.getmDatas();
        sentences.clear();
        for (String text : new String[]{"第一句。", "第二句。", "第三句。", "第四句。"}) {
            sentences.add(new Segment(text, "文章", false, false, false, 0));
        }
        SegmentCache.getIntance().clearCache();
        // Only the first sentence has audio in the cache, so it can play at once while the
        // sentences after it still have to be asked for.
        SegmentCache.getIntance().addCache(sentences.get(0), "http://audio.example/1.mp3");
        final List<Long> asked = new ArrayList<>();
        DeepVoiceMediaPlayer player = new DeepVoiceMediaPlayer();
        player.setUploadSegListener(new DeepVoiceMediaPlayer.UploadSegListener() {
            @Override
            public void needUploadSeg(Segment segment) {
                asked.add(segment.index);
            }
        });
        Statuses statuses = new Statuses();
        EventBus.getDefault().register(statuses);

        player.play(sentences.get(0));
        // The cached address must reach the shadow media player unchanged as its data source.
        assertEquals(DataSource.toDataSource("http://audio.example/1.mp3"), shadowOf(player.mMediaPlayer).getDataSource());
        // Only the two sentences after the played one are requested; sentence 3 is not.
        assertEquals(Arrays.asList(1L, 2L), asked);
        // The error is raised on the shadow player; the status it leads to is collected before the
        // bus registration ends.
        shadowOf(player.mMediaPlayer).invokeErrorListener(1, 0);
        // Unregistering before the list is cleared keeps later posts from other tests out of this
        // collector.
        EventBus.getDefault().unregister(statuses);
        sentences.clear();
        // The list is the failure message, so a failing run shows every status that was posted.
        assertTrue(statuses.seen.toString(), statuses.seen.contains(3));
    }

    @Test
    public void tipPlaysOnlyItsSliceOfThePackageFile() throws Exception {
        final List<DataSource> asked = new ArrayList<>();
        // Records every data source given to any shadow player and reports each as 1000 ms long
        // with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                asked.add(source);
                return new ShadowMediaPlayer.MediaInfo(1000, 0);
            }
        });
        // A real file is needed so ParcelFileDescriptor.open can hand out a descriptor.
        File pack = new File(RuntimeEnvironment.getApplication().getCacheDir(), "package.apk");
        TestHost.writeFile(pack, "其他内容其他内容提示音的内容其他内容");
        // Offset 24 and length 15 mark a slice inside the file rather than the whole file.
        AssetFileDescriptor tip = new AssetFileDescriptor(
                ParcelFileDescriptor.open(pack, ParcelFileDescriptor.MODE_READ_ONLY), 24, 15);

        TipsMusicPlayer.getTipsMusicPlayer().play(tip);
        // The last recorded source is checked, since other players may also have been given
        // sources; it must carry the same descriptor, offset and length.
        assertEquals(DataSource.toDataSource(tip.getFileDescriptor(), 24, 15), asked.get(asked.size() - 1));
    }

    @Test
    public void restoredSentenceFindsItsCachedAudio() throws Exception {
        Segment sentence = new Segment("第一句。", "文章", false, false, false, 0);
        // The audio is filed under the original segment object.
        SegmentCache.getIntance().addCache(sentence, "http://audio.example/1.mp3");
        // sections are saved and read back as copies of their segments
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        new ObjectOutputStream(saved).writeObject(sentence);
        Segment restored = (Segment) new ObjectInputStream(new ByteArrayInputStream(saved.toByteArray())).readObject();

        // The restored copy is a different object, so this passes only if the cache finds entries
        // by something that survives serialization rather than by object identity.
        assertEquals("http://audio.example/1.mp3", SegmentCache.getIntance().getCache(restored));
    }

    @Test
    public void aRefusedOrOvertakenRequestLeavesTheChosenSentencePlaying() throws Exception {
        TestHost.setUpHost();
        TestHost.setAudioDuration(600000);
        final DeepVoiceMediaPlayerService service = Robolectric.buildService(DeepVoiceMediaPlayerService.class).create().get();
        // An article of 300 sentences, numbered 000 to 299.
        service.playWithPos(SplitForwardTest.article("选句播放", SplitForwardTest.sentences(0, 300)));
        awaitPlaying(service, 1);

        // the server refuses the stored speaker; the sentence is asked for again under another one
        SharedPrefsUtil.putSpeakerInfo("没有的发音人", 99);
        // Choosing sentence 12 starts a request for its audio under the unknown speaker.
        service.setProgress(12);
        final Segment refused = SegmentListManager.getInstance().getItem(12);
        // The request counts as handled once its isDoingNetOpt flag drops.
        TestHost.waitUntil("the refusal", 15000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !refused.isDoingNetOpt;
            }
        });
        SharedPrefsUtil.putSpeakerInfo("默认", 1);
        // With the default speaker back, asking for the same sentence again must end with it
        // playing.
        service.setProgress(12);
        awaitPlaying(service, 12);

        // the reader picks one sentence, then another before the first one's audio is back
        service.setProgress(4);
        // Sentence 8 is chosen before sentence 4's audio has come back.
        service.setProgress(8);
        // The later choice must clear the earlier sentence's needPlayAfterUpload, so its audio,
        // when it arrives, does not start playing.
        assertFalse(SegmentListManager.getInstance().getItem(4).needPlayAfterUpload);
        awaitPlaying(service, 8);
        // (audio that is made first is waited for on the looper's clock)
        TestHost.waitWithClock("every request answered", 15000, 20, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Sentences 4 to 10 are polled until none of them has a request still open, so
                // every late answer has been handled before the final check.
                for (int i = 4; i <= 10; i++) {
                    if (SegmentListManager.getInstance().getItem(i).isDoingNetOpt) {
                        return false;
                    }
                }
                return true;
            }
        });
        // After all answers are in, sentence 8 is still the one playing.
        assertEquals(SegmentListManager.getInstance().getItem(8).content, service.getCurrentSegmentContent());
    }

    @Test
    public void anAudioCheckThatGetsNoAnswerEndsAsFailed() throws Exception {
        TestHost.setUpHost();
        // Kept so the finally block can put the proxy port back.
        String proxyPort = System.getProperty("http.proxyPort");
        // Binding to port 0 gets a free port; closing the socket at once leaves nothing listening
        // there, so connections to it are refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        final AtomicBoolean failed = new AtomicBoolean();
        try {
            // the network is down: nothing answers at the proxy's address
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
            CheckTTs.getInstance().checkTTs("job1", new CheckTTs.TTSAvaliableListener() {
                @Override
                public void onTTCreated(String url) {
                }

                @Override
                public void onTTSFailed() {
                    failed.set(true);
                }
            });
            // Polls in 100 ms clock steps until onTTSFailed has been called.
            TestHost.waitWithClock("the failed check", 15000, 100, new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return failed.get();
                }
            });
        } finally {
            // Restored so later tests reach the network through the usual proxy.
            System.setProperty("http.proxyPort", proxyPort);
        }
    }

    /**
     * Waits, stepping the clock 20 ms at a time, until all three hold together: the progress is
     * the index, the state is PLAYING, and the current text is that sentence's. A state left over
     * from the previous sentence cannot pass.
     */
    private static void awaitPlaying(final DeepVoiceMediaPlayerService service, final int index) {
        TestHost.waitWithClock("sentence " + index + " playing", 15000, 20, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return service.getProgress() == index && service.getPlayerState() == DeepVoiceRefactorMediaPlayer.PlayerState.PLAYING
                        && SegmentListManager.getInstance().getItem(index).content.equals(service.getCurrentSegmentContent());
            }
        });
    }
}
