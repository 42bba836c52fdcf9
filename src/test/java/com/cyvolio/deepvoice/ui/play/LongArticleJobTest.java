/*
 * Plays the long Find article, whose text ends in a line break, through to its end and into the
 * next article. A poll samples SegmentListManager's size once at the start, before later loads can
 * grow it. That size is then compared with how many TTS requests the stub server saw for the
 * article. Joined in sentence order, the requests' texts must equal the article text once
 * whitespace is removed.
 */
package com.cyvolio.deepvoice.ui.play;

import android.view.View;

import com.cyvolio.deepvoice.ListScreens;
import com.cyvolio.deepvoice.MainActivity;
import com.cyvolio.deepvoice.TestHost;
import com.cyvolio.deepvoice.mediaPlayer.DeepVoiceMediaPlayerService;
import com.cyvolio.deepvoice.mediaPlayer.DeepVoiceRefactorMediaPlayer;
import com.cyvolio.deepvoice.mediaPlayer.PlayerServiceDamon;
import com.cyvolio.deepvoice.mediaPlayer.SegmentListManager;
import com.cyvolio.deepvoice.plugin.FindFragment;
import com.cyvolio.deepvoice.pulltorefresh.PullToRefreshListView;
import com.cyvolio.deepvoice.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** An article longer than one read (its text ends in a line break) is read to its end, then the next one. */
@RunWith(RobolectricTestRunner.class)
public class LongArticleJobTest {
    static final String LONG = "Walking the Old Canal from End to End";
    static final String NEXT = "The Quiet Charm of Harbour Towns";

    @Test
    public void moreTextIsLoadedWhilePlayingAndTheLastSentenceEndsTheArticle() throws Exception {
        final StubServer server = TestHost.setUpHost();
        // Each sentence's sound lasts 100 ms, so the 60 s of looper time allowed below cover many
        // sentences.
        PlayerJobTest.audioOf(100);
        MainActivity main = ListScreens.startFromSplash();
        // Find: page 2 (after the label row) holds the long article between two others
        TestHost.waitText(main.getWindow().getDecorView(), PlayerJobTest.FIRST, ListScreens.TAB_CLOCK_STEP_MS);
        PullToRefreshListView list = ListScreens.pullList(ListScreens.tab(main, FindFragment.class));
        ListScreens.waitRows(list, 10);
        ListScreens.quickPull(list, true);
        ListScreens.waitRows(list, 14);
        // Index 12 is the middle of the three article rows that follow the label row at index 10.
        View row = ListScreens.rowAt(list, 12);
        assertTrue(TestHost.screenText(row).contains(LONG));
        row.performClick();
        // tapListenNow answers the prompt the row tap opens, after which MainActivity starts the
        // player.
        ListScreens.tapListenNow();
        TestHost.followStartedActivity(main, PlayerNewActivity.class);
        final DeepVoiceMediaPlayerService service = PlayerServiceDamon.getInstance().getService();
        // the sentences of the first read (with its leading gap line), held before the first one plays
        final int[] firstRead = {0};

        TestHost.waitWithClock("the next article playing", 60000, 100, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Sampled on the first poll only, since a later size would include sentences
                // loaded after the first read.
                if (firstRead[0] == 0) {
                    firstRead[0] = SegmentListManager.getInstance().size();
                }
                // Done once the service is playing and the player shows the next article, for
                // which the server has seen at least one TTS request.
                return service.getPlayerState() == DeepVoiceRefactorMediaPlayer.PlayerState.PLAYING
                        && NEXT.equals(ListScreens.playerArticle()) && !PlayerJobTest.ttsOf(server, NEXT).isEmpty();
            }
        });

        List<StubServer.TtsRequest> read = PlayerJobTest.ttsOf(server, LONG);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < read.size(); i++) {
            // segIdx counts from 1 without gaps, and only the final request carries last = 1.
            assertEquals(i + 1, read.get(i).segIdx);
            assertEquals(i == read.size() - 1 ? 1 : 0, read.get(i).last);
            text.append(read.get(i).text);
        }
        // more sentences than the first read held, and together they are the whole text
        assertTrue(firstRead[0] + " loaded first, " + read.size() + " read", read.size() > firstRead[0]);
        String article = ListScreens.http("GET", "http://service.api.example/v1/article/text/13.txt");
        assertTrue(article.endsWith("\n"));
        // Whitespace is dropped on both sides, so line breaks between paragraphs, including the
        // final one, do not affect the comparison.
        assertEquals(article.replaceAll("\\s", ""), text.toString().replaceAll("\\s", ""));
    }
}
