/*
 * Drives the label article list and the older player screen through the app's activities against
 * the stub server. The label tests open a label, log in with a simulated WeChat answer, add an
 * article and play it. The player tests pause, switch articles from the list page, step next and
 * last, unlock a priced article, and check which sentence the baseline selects after drags. The
 * helpers find a row by its title, wait until the shared player reports PLAYING for a title, and
 * map the baseline's screen position to a line of text. Player state lives in the singletons
 * PlayerItemManager, PlayerServiceDamon and DeepVoiceConfig, so each test begins with
 * HomeScreensTest.setUp.
 */
package com.cyvolio.deepvoice;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.text.Layout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvolio.deepvoice.config.DeepVoiceConfig;
import com.cyvolio.deepvoice.mediaPlayer.DeepVoiceRefactorMediaPlayer;
import com.cyvolio.deepvoice.mediaPlayer.PlayerServiceDamon;
import com.cyvolio.deepvoice.mediaPlayer.Segment;
import com.cyvolio.deepvoice.stub.StubServer;
import com.cyvolio.deepvoice.ui.addfavorite.LabelArticlesActivity;
import com.cyvolio.deepvoice.ui.play.ListenNewsActivity;
import com.cyvolio.deepvoice.ui.play.PlayerItemManager;
import com.cyvolio.deepvoice.utils.LoginUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** LabelArticlesActivity (play, add) and ListenNewsActivity with its list page. */
@RunWith(RobolectricTestRunner.class)
public class LabelAndListenNewsTest {

    /**
     * Climbs from the view that shows the title until it reaches an ancestor holding
     * layout_addcare, which is the list row with its own buttons. The title must sit inside such a
     * row; otherwise the climb leaves the view tree and the cast to View fails.
     */
    private static View row(LabelArticlesActivity a, String title) {
        View v = TestHost.viewWithText(a.getWindow().getDecorView(), title);
        while (v.findViewById(R.id.layout_addcare) == null) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static void awaitPlaying(final String title) {
        HomeScreensTest.await("playing " + title, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // All three conditions must hold: an item exists, its selected form has this
                // title, and the service is PLAYING. A PLAYING state left from the previous
                // article therefore does not pass while the new one is still loading.
                return PlayerItemManager.getInstance().getCurrentPlayItem() != null
                        && title.equals(PlayerItemManager.getInstance().getCurrentPlayItem().getSelectedForm().title)
                        && PlayerServiceDamon.getInstance().getService().getPlayerState() == DeepVoiceRefactorMediaPlayer.PlayerState.PLAYING;
            }
        });
    }

    /** Whether the sentence is drawn across the baseline: on the article line that the baseline crosses. */
    private static boolean acrossBaseline(ListenNewsActivity news, Segment seg) {
        // After the call, b[1] holds the baseline image's top edge in screen coordinates; this is
        // the y the article text is matched against.
        int[] b = new int[2];
        news.findViewById(R.id.img_baseline).getLocationOnScreen(b);
        ListView list = (ListView) news.findViewById(R.id.ls_news);
        // A null segment skips the loop and gives false, so "nothing selected" never counts as a
        // match.
        for (int i = 0; seg != null && i < list.getChildCount(); i++) {
            TextView tv = (TextView) list.getChildAt(i).findViewById(R.id.emphasisi_tv_segment);
            // Rows without the segment TextView, such as other row types, are passed over.
            if (tv == null) {
                continue;
            }
            int[] t = new int[2];
            tv.getLocationOnScreen(t);
            // Picks the row whose text spans the baseline's y, with the top inclusive and the
            // bottom exclusive.
            if (b[1] >= t[1] && b[1] < t[1] + tv.getHeight()) {
                Layout l = tv.getLayout();
                // The y is made relative to the TextView's top before asking the layout for a
                // line. For example, a view at 300 and a baseline at 340 ask for the line at 40.
                int line = l.getLineForVertical(b[1] - t[1]);
                int at = tv.getText().toString().indexOf(seg.content);
                // True when the segment's character range overlaps the line's range. For example,
                // a line from 10 to 25 and a segment at 20 of length 8 give 20 < 25 and 28 > 10,
                // so the result is true. indexOf uses only the first occurrence of the segment
                // text.
                return at >= 0 && at < l.getLineEnd(line) && at + seg.content.length() > l.getLineStart(line);
            }
        }
        return false;
    }

    @Test
    public void labelArticlesAddAndPlay() throws Exception {
        StubServer server = HomeScreensTest.setUp();
        HomeActivity home = HomeScreensTest.openHome();
        LabelArticlesActivity.startActivity(home, 1, "阅读");
        final LabelArticlesActivity label = ListScreens.startRecreated(home, LabelArticlesActivity.class);
        HomeScreensTest.awaitText(label, "读书的三种境界");
        // The title bar shows the label name passed to startActivity.
        assertTrue(TestHost.screenText(label.findViewById(R.id.tv_titlebar_title_center)).contains("阅读"));

        // adding asks a guest to log in first; WeChat answers with a code
        row(label, "读书的三种境界").findViewById(R.id.layout_addcare).performClick();
        // Runs the main-thread work the click posted, so the login prompt is up before the WeChat
        // answer arrives.
        ShadowLooper.idleMainLooper();
        // The returned user id is needed below to ask the backend for this user's list.
        long uid = ListScreens.weChatLogin("label-test-code", HomeScreensTest.CLOCK_STEP_MS);
        // The row is looked up again after the login, so this click goes to the row now on screen.
        final View added = row(label, "读书的三种境界");
        added.findViewById(R.id.layout_addcare).performClick();
        HomeScreensTest.await("added", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // tv_add_state becoming visible is the row's sign that the add succeeded.
                return added.findViewById(R.id.tv_add_state).getVisibility() == View.VISIBLE;
            }
        });
        // Confirms the add on the server side, not only in the row's looks.
        assertTrue(ListScreens.http("GET", ListScreens.BACKEND_HOST + "/selected/list/id?page=1&page_size=10&user_id=" + uid)
                .contains("读书的三种境界"));
        // the added row reused for the other article: that one shows as not added and can be added
        ListView list = ListScreens.list(label);
        // Passes the added row as convertView for the other article's position, as a ListView does
        // when it recycles rows. A row that kept its "added" state would fail the three checks
        // after this.
        list.getAdapter().getView(list.getPositionForView(row(label, "清晨的第一杯茶")), added, list);
        assertTrue(TestHost.screenText(added).contains("清晨的第一杯茶"));
        assertEquals(View.GONE, added.findViewById(R.id.tv_add_state).getVisibility());
        assertTrue(added.findViewById(R.id.img_plus).isShown() && added.findViewById(R.id.layout_addcare).isEnabled());

        row(label, "清晨的第一杯茶").findViewById(R.id.play_img).performClick();
        awaitPlaying("清晨的第一杯茶");
        // The TTS check uses the first sentence of the playing article, which shows that the audio
        // request reached the stub server.
        HomeScreensTest.awaitTts(server, "天刚亮的时候，我习惯先烧一壶水。");
    }

    @Test
    public void listenNewsShowsArticleAndListAndSwitches() throws Exception {
        StubServer server = HomeScreensTest.setUp();
        HomeActivity home = HomeScreensTest.openHome();
        LabelArticlesActivity.startActivity(home, 1, "阅读");
        LabelArticlesActivity label = TestHost.followStartedActivity(home, LabelArticlesActivity.class);
        HomeScreensTest.awaitText(label, "清晨的第一杯茶");
        row(label, "清晨的第一杯茶").findViewById(R.id.play_img).performClick();
        awaitPlaying("清晨的第一杯茶");

        // the play-state wave of the home screen opens the older player
        home.findViewById(R.id.playstate_gif).performClick();
        final ListenNewsActivity news = TestHost.followStartedActivity(home, ListenNewsActivity.class);
        HomeScreensTest.awaitText(news, "天刚亮的时候，我习惯先烧一壶水。");

        news.findViewById(R.id.img_play).performClick();
        // The first click pauses, as asserted; the second resumes, so the switches below start
        // from playing.
        assertEquals(DeepVoiceRefactorMediaPlayer.PlayerState.PAUSE, PlayerServiceDamon.getInstance().getService().getPlayerState());
        news.findViewById(R.id.img_play).performClick();

        news.findViewById(R.id.img_list_indicator).performClick();
        ShadowLooper.idleMainLooper();
        // The list indicator turns the pager to the list page.
        assertEquals(ListenNewsActivity.LIST_FRAGMENT_INDEX, ((ViewPager) news.findViewById(R.id.vp_listen_news)).getCurrentItem());
        ListView list = (ListView) news.findViewById(R.id.ls_newslist);
        String rows = TestHost.screenText(list);
        assertTrue(rows, rows.contains("清晨的第一杯茶") && rows.contains("读书的三种境界"));
        // The first row, the article now playing, shows the play-state icon.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.img_playstate).getVisibility());
        // Position 1 is the second row, 读书的三种境界. The test then waits for its player state, its
        // shown text and its first TTS sentence.
        list.performItemClick(list.getChildAt(1), 1, 1);
        awaitPlaying("读书的三种境界");
        HomeScreensTest.awaitText(news, "很多人问我，一年读多少本书才算够。");
        HomeScreensTest.awaitTts(server, "很多人问我，一年读多少本书才算够。");

        news.findViewById(R.id.img_next).performClick();
        ShadowLooper.idleMainLooper();
        // Next on the last article only shows a toast, and the current item stays. Last then goes
        // back to the first article.
        assertEquals("已经是最后一个了", ShadowToast.getTextOfLatestToast());
        news.findViewById(R.id.img_last).performClick();
        awaitPlaying("清晨的第一杯茶");
    }

    @Test
    public void listenNewsUnlockedArticleSelectsTheSentenceUnderTheBaseline() throws Exception {
        final String priced = "Packing Light: Lessons from Ten Years on the Road";
        StubServer server = HomeScreensTest.setUp();
        HomeActivity home = HomeScreensTest.openHome();
        LoginUtil.login(home);
        // nanoTime makes the WeChat code differ on each run.
        long uid = ListScreens.weChatLogin("listen-news-" + System.nanoTime(), HomeScreensTest.CLOCK_STEP_MS);
        // the test's own hook pays a recharge order: the balance covers the article's price of 3
        String order = ListScreens.http("POST", ListScreens.BACKEND_HOST + "/order?u_id=" + uid
                + "&type=2&goods_id=1&amount=6&count=1&channel=wxpay_app&device_info=t");
        // The regex keeps only the order_id value from the JSON reply; for example,
        // {"order_id":"abc"} gives abc, which the hook then marks paid.
        assertTrue(server.markOrderPaid(order.replaceAll(".*\"order_id\":\"([^\"]+)\".*", "$1")));
        LabelArticlesActivity.startActivity(home, 8, "效率");
        LabelArticlesActivity label = TestHost.followStartedActivity(home, LabelArticlesActivity.class);
        HomeScreensTest.awaitText(label, priced);
        row(label, priced).findViewById(R.id.play_img).performClick();
        awaitPlaying(priced);
        home.findViewById(R.id.playstate_gif).performClick();
        final ListenNewsActivity news = TestHost.followStartedActivity(home, ListenNewsActivity.class);
        // The pay bar shows the article's price of 3.00.
        HomeScreensTest.awaitText(news, "需要支付3.00书叶");
        TestHost.moveClock(2000); // the reading goes on and the text follows it under the baseline

        // unlock from the pay bar; the bar goes and the player controls come back. The clock is held
        // while the app waits on the server, so a slow answer cannot let the preview play to its end.
        news.findViewById(R.id.layout_unlockbtn).performClick();
        ListScreens.waitFor("pay dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                // The latest dialog may be an earlier one, so it must both be showing and contain
                // the confirm text for this price.
                return d != null && d.isShowing() && TestHost.screenText(d.getWindow().getDecorView()).contains("确认花费3.00书叶解锁文章");
            }
        });
        TestHost.viewWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认支付").performClick();
        ListScreens.waitFor("paid", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // payed on the selected form is set once the server accepts the payment, and it
                // comes before the screen's own change below.
                return PlayerItemManager.getInstance().getCurrentPlayItem().getSelectedForm().payed;
            }
        });
        HomeScreensTest.await("unlocked", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The pay tips layout going away is the sign that the screen left the preview
                // state.
                return news.findViewById(R.id.layout_payunlock_tips).getVisibility() == View.GONE;
            }
        });
        awaitPlaying(priced);
        news.findViewById(R.id.img_play).performClick(); // paused: the text stays where the user leaves it
        TestHost.moveClock(2000);

        // the user drags the text down, then up: the sentence drawn across the baseline is the one selected
        ListView list = (ListView) news.findViewById(R.id.ls_news);
        // Cleared, so a selection left from playback or an earlier test cannot satisfy the check.
        // A null selection makes acrossBaseline return false.
        DeepVoiceConfig.curSelectSegment = null;
        PlayerBookmarksTest.drag(list, 200, 270);
        PlayerBookmarksTest.drag(list, 200, 104);
        Segment selected = DeepVoiceConfig.curSelectSegment;
        // The message carries the selected sentence, or null, to show what was chosen when the
        // check fails.
        assertTrue("selected: " + (selected == null ? null : selected.content), acrossBaseline(news, selected));
    }
}
