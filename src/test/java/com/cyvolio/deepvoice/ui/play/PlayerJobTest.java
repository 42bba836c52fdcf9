/*
 * Holds the player's end-to-end tests and the helpers the other player tests share. Setup sets
 * every sentence's sound length and pauses frames, then steps the looper clock in 100 ms slices
 * until a condition holds. Checks then match the stub server's TTS requests, grouped by title in
 * sentence order, against what the screen showed. The first test records each sentence URL heard
 * and the text highlighted while it played, in order. The second drives a priced article through a
 * refused unlock, a recharge paid through the server's hook, and an unlock paid from the balance.
 */
package com.cyvolio.deepvoice.ui.play;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cyvolio.deepvoice.ListScreens;
import com.cyvolio.deepvoice.MainActivity;
import com.cyvolio.deepvoice.R;
import com.cyvolio.deepvoice.TestHost;
import com.cyvolio.deepvoice.emphasis.EmphasisTextView;
import com.cyvolio.deepvoice.mediaPlayer.DeepVoiceMediaPlayerService;
import com.cyvolio.deepvoice.mediaPlayer.DeepVoiceRefactorMediaPlayer;
import com.cyvolio.deepvoice.mediaPlayer.PlayerServiceDamon;
import com.cyvolio.deepvoice.plugin.FindFragment;
import com.cyvolio.deepvoice.pulltorefresh.PullToRefreshListView;
import com.cyvolio.deepvoice.stub.StubServer;
import com.cyvolio.deepvoice.utils.LoginUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A Find article is read sentence by sentence with the reading highlighted, then the next article. */
@RunWith(RobolectricTestRunner.class)
public class PlayerJobTest {
    static final String FIRST = "每天走路一万步真的必要吗";
    static final String SECOND = "语音合成是如何工作的";
    /** The first article's text as the server hands it out (its file_id_url). */
    static final String TEXT_OF_FIRST = "http://service.api.example/v1/article/text/10.txt";

    /** The device's audio: every sentence's sound lasts the given time. */
    static void audioOf(final int ms) {
        // Frames (the cover's endless spin, list scrolls) come only as the looper clock passes them.
        ShadowChoreographer.setPaused(true);
        // Every sentence's sound lasts ms milliseconds, so each wait below is measured in that
        // unit.
        TestHost.setAudioDuration(ms);
    }

    /** Lets the looper clock run 100 ms at a time (audio, delayed posts) until the condition holds. */
    static void play(String what, Callable<Boolean> condition) {
        // At most 20 s of looper time in 100 ms steps, so at most 200 checks before the wait gives
        // up.
        TestHost.waitWithClock(what, 20000, 100, condition);
    }

    /** From the launcher to the first Find article's row tap and the "listen now" answer; returns the player screen. */
    static PlayerNewActivity openFirstFindArticle() {
        final MainActivity main = ListScreens.startFromSplash();
        play("find feed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The title can appear anywhere on the screen here, so the row itself is checked
                // next.
                return TestHost.viewWithText(main.getWindow().getDecorView(), FIRST) != null;
            }
        });
        // the news box above the feed shows the same title: the feed's first row is waited for
        final ListView list = ListScreens.pullList(ListScreens.tab(main, FindFragment.class)).getRefreshableView();
        play("the feed's first row", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Child index of the first adapter row: children count from the first visible
                // position, so with one header and the list at the top this is 1 - 0 = 1.
                View row = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
                return row != null && TestHost.viewWithText(row, FIRST) != null;
            }
        });
        // Same index as the poll, now known to hold the first article's row.
        list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition()).performClick();
        ListScreens.tapListenNow();
        return TestHost.followStartedActivity(main, PlayerNewActivity.class);
    }

    /**
     * Searches depth first in child order and returns the first EmphasisTextView's highlighted
     * text, or null when there is none.
     */
    static String highlighted(View view) {
        if (view instanceof EmphasisTextView) {
            return ((EmphasisTextView) view).getTextToHighlight();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String found = highlighted(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The TTS requests for one title, in sentence order. */
    static List<StubServer.TtsRequest> ttsOf(StubServer server, String title) {
        List<StubServer.TtsRequest> out = new ArrayList<StubServer.TtsRequest>();
        for (StubServer.TtsRequest r : server.ttsRequests()) {
            if (title.equals(r.title)) {
                out.add(r);
            }
        }
        // Sorting by segIdx puts sentence 1 first; Collections.sort is stable, so requests sharing
        // a segIdx keep their recorded order.
        Collections.sort(out, new Comparator<StubServer.TtsRequest>() {
            @Override
            public int compare(StubServer.TtsRequest a, StubServer.TtsRequest b) {
                return Long.compare(a.segIdx, b.segIdx);
            }
        });
        return out;
    }

    @Test
    public void findArticleIsReadSentenceBySentenceThenTheNextOne() throws Exception {
        final StubServer server = TestHost.setUpHost();
        audioOf(1000);
        final PlayerNewActivity player = openFirstFindArticle();
        final DeepVoiceMediaPlayerService service = PlayerServiceDamon.getInstance().getService();
        // The sentence audio heard, in order, and the sentence highlighted while each one played.
        final List<String> played = new ArrayList<String>();
        final List<String> shown = new ArrayList<String>();

        play("the next article read and shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only PLAYING samples count; a new entry starts when the URL differs from the
                // last one, so one sentence heard twice in a row counts once.
                if (service.getPlayerState() == DeepVoiceRefactorMediaPlayer.PlayerState.PLAYING) {
                    String url = service.getCurrentSegmentUrl();
                    if (played.isEmpty() || !played.get(played.size() - 1).equals(url)) {
                        played.add(url);
                        shown.add(null);
                    }
                    // Overwritten on each poll, so shown keeps the last highlight seen while that
                    // sentence played.
                    shown.set(played.size() - 1, highlighted(player.getWindow().getDecorView()));
                }
                List<StubServer.TtsRequest> next = ttsOf(server, SECOND);
                // Done when the second article's first sentence was heard and highlighted with
                // exactly its text.
                int at = next.isEmpty() ? -1 : played.indexOf(next.get(0).audioUrl);
                return at >= 0 && shown.get(at) != null && next.get(0).text.equals(shown.get(at).trim());
            }
        });

        List<StubServer.TtsRequest> first = ttsOf(server, FIRST);
        assertTrue(first.size() >= 2);
        StringBuilder read = new StringBuilder();
        for (int i = 0; i < first.size(); i++) {
            // Sentence i + 1 is requested with segIdx i + 1, only the final one is flagged last,
            // and the sound heard and the text highlighted at position i are that request's.
            assertEquals(i + 1, first.get(i).segIdx);
            assertEquals(i == first.size() - 1 ? 1 : 0, first.get(i).last);
            assertEquals(first.get(i).audioUrl, played.get(i));
            assertEquals(first.get(i).text, shown.get(i).trim());
            read.append(first.get(i).text);
        }
        String article = ListScreens.http("GET", TEXT_OF_FIRST);
        // The server keeps each sentence trimmed: the line breaks between paragraphs are not compared.
        assertEquals(article.replaceAll("\\s", ""), read.toString().replaceAll("\\s", ""));
        // The sound heard right after the first article's last sentence is the second article's
        // first.
        assertEquals(ttsOf(server, SECOND).get(0).audioUrl, played.get(first.size()));
    }

    /** The player's article list (its fragment's), scrolled to its end; returns the lock row's unlock button, or null. */
    static View unlockButton(PlayerNewActivity player) {
        ListView list = null;
        for (Fragment f : player.getSupportFragmentManager().getFragments()) {
            // Keeps the ls_news list of the last PlayerNewFragment found; with none, the list
            // stays null and the next line fails.
            list = f instanceof PlayerNewFragment ? (ListView) f.getView().findViewById(R.id.ls_news) : list;
        }
        // Scrolls to the final item and moves the clock 100 ms so the rows at the end are laid out
        // before the children are searched.
        list.setSelection(list.getCount() - 1);
        TestHost.moveClock(100);
        for (int i = 0; i < list.getChildCount(); i++) {
            View button = list.getChildAt(i).findViewById(R.id.layout_unlockbtn);
            if (button != null) {
                return button;
            }
        }
        return null;
    }

    /** Waits for the dialog shown last to show text, and returns it. */
    static Dialog dialogWith(final String text) {
        play("dialog " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the newest dialog is checked; it must be showing and contain the text.
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && TestHost.screenText(d.getWindow().getDecorView()).contains(text);
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void pricedArticleAsksForARechargeThenUnlocksWithTheBalance() throws Exception {
        final String priced = "Packing Light: Lessons from Ten Years on the Road";
        final StubServer server = TestHost.setUpHost();
        audioOf(300000); // the preview is still being read when the test pays
        final MainActivity main = ListScreens.startFromSplash();
        LoginUtil.login(main);
        long uid = ListScreens.weChatLogin("priced-" + System.nanoTime(), 100);
        PullToRefreshListView feed = ListScreens.pullList(ListScreens.tab(main, FindFragment.class));
        ListScreens.waitRows(feed, 10);
        int at = 0;
        // Walks the feed rows from the top until one shows the priced title.
        while (!TestHost.screenText(ListScreens.rowAt(feed, at)).contains(priced)) {
            at++;
        }
        ListScreens.rowAt(feed, at).performClick();
        ListScreens.tapListenNow();
        final PlayerNewActivity player = TestHost.followStartedActivity(main, PlayerNewActivity.class);
        play("the lock row", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the preview's first sentence was requested and the lock row's button
                // is on screen.
                return !ttsOf(server, priced).isEmpty() && unlockButton(player) != null;
            }
        });

        // no balance: unlocking asks for a recharge
        unlockButton(player).performClick();
        // Cancel dismisses the recharge prompt, leaving the article locked.
        TestHost.viewWithText(dialogWith("余额不足，请先充值").getWindow().getDecorView(), "取消").performClick();

        // the test's own hook pays a recharge order, then the unlock orders the article from the balance
        String order = ListScreens.http("POST", ListScreens.BACKEND_HOST + "/order?u_id=" + uid
                + "&type=2&goods_id=1&amount=6&count=1&channel=wxpay_app&device_info=t");
        // The order id is pulled out of the JSON reply with a regular expression and passed to the
        // server's hook, which must report success.
        assertTrue(server.markOrderPaid(order.replaceAll(".*\"order_id\":\"([^\"]+)\".*", "$1")));
        // Requests up to this count are skipped, so only the read after the unlock is looked for.
        final int asked = server.ttsRequests().size();
        unlockButton(player).performClick();
        TestHost.viewWithText(dialogWith("确认花费3.00书叶解锁文章").getWindow().getDecorView(), "确认支付").performClick();
        final DeepVoiceMediaPlayerService service = PlayerServiceDamon.getInstance().getService();
        play("the article read on, unlocked", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (StubServer.TtsRequest r : server.ttsRequests().subList(asked, server.ttsRequests().size())) {
                    // Done when a request for the priced article made after the unlock is the
                    // sound playing now and the lock row is gone.
                    if (priced.equals(r.title) && r.audioUrl.equals(service.getCurrentSegmentUrl())
                            && service.getPlayerState() == DeepVoiceRefactorMediaPlayer.PlayerState.PLAYING) {
                        return unlockButton(player) == null;
                    }
                }
                return false;
            }
        });
        assertEquals(priced, PlayerItemManager.getInstance().getCurrentPlayItem().getSelectedForm().title);
        // The order's amount of 6 less the 3.00 spent on the unlock leaves a balance of 3.0.
        assertTrue(ListScreens.http("GET", "http://api.speechapp.example/v1/user?user_id=" + uid).contains("\"balance\":3.0"));
    }
}
