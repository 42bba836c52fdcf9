package com.cyvolio.deepvoice;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.cyvolio.deepvoice.mediaPlayer.DeepVoiceRefactorMediaPlayer;
import com.cyvolio.deepvoice.mediaPlayer.PlayerServiceDamon;
import com.cyvolio.deepvoice.stub.StubServer;
import com.cyvolio.deepvoice.ui.addfavorite.LabelArticlesActivity;
import com.cyvolio.deepvoice.ui.play.ListenNewsActivity;
import com.cyvolio.deepvoice.ui.play.PlayerItemManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 16: LabelArticlesActivity (play, add) and ListenNewsActivity with its list page. */
@RunWith(RobolectricTestRunner.class)
public class LabelAndListenNewsTest {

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
                return PlayerItemManager.getInstance().getCurrentPlayItem() != null
                        && title.equals(PlayerItemManager.getInstance().getCurrentPlayItem().getSelectedForm().title)
                        && PlayerServiceDamon.getInstance().getService().getPlayerState() == DeepVoiceRefactorMediaPlayer.PlayerState.PLAYING;
            }
        });
    }

    @Test
    public void labelArticlesAddAndPlay() throws Exception {
        StubServer server = HomeScreensTest.setUp();
        HomeActivity home = HomeScreensTest.openHome();
        LabelArticlesActivity.startActivity(home, 1, "阅读");
        final LabelArticlesActivity label = ListScreens.startRecreated(home, LabelArticlesActivity.class);
        HomeScreensTest.awaitText(label, "读书的三种境界");
        assertTrue(TestHost.screenText(label.findViewById(R.id.tv_titlebar_title_center)).contains("阅读"));

        // adding asks a guest to log in first; WeChat answers with a code
        row(label, "读书的三种境界").findViewById(R.id.layout_addcare).performClick();
        ShadowLooper.idleMainLooper();
        long uid = ListScreens.weChatLogin("label-test-code", HomeScreensTest.CLOCK_STEP_MS);
        final View added = row(label, "读书的三种境界");
        added.findViewById(R.id.layout_addcare).performClick();
        HomeScreensTest.await("added", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return added.findViewById(R.id.tv_add_state).getVisibility() == View.VISIBLE;
            }
        });
        assertTrue(ListScreens.http("GET", ListScreens.H2 + "/selected/list/id?page=1&page_size=10&user_id=" + uid)
                .contains("读书的三种境界"));
        // the added row reused for the other article: that one shows as not added and can be added
        ListView list = ListScreens.list(label);
        list.getAdapter().getView(list.getPositionForView(row(label, "清晨的第一杯茶")), added, list);
        assertTrue(TestHost.screenText(added).contains("清晨的第一杯茶"));
        assertEquals(View.GONE, added.findViewById(R.id.tv_add_state).getVisibility());
        assertTrue(added.findViewById(R.id.img_plus).isShown() && added.findViewById(R.id.layout_addcare).isEnabled());

        row(label, "清晨的第一杯茶").findViewById(R.id.play_img).performClick();
        awaitPlaying("清晨的第一杯茶");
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
        assertEquals(DeepVoiceRefactorMediaPlayer.PlayerState.PAUSE, PlayerServiceDamon.getInstance().getService().getPlayerState());
        news.findViewById(R.id.img_play).performClick();

        news.findViewById(R.id.img_list_indicator).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(ListenNewsActivity.LIST_FRAGMENT_INDEX, ((ViewPager) news.findViewById(R.id.vp_listen_news)).getCurrentItem());
        ListView list = (ListView) news.findViewById(R.id.ls_newslist);
        String rows = TestHost.screenText(list);
        assertTrue(rows, rows.contains("清晨的第一杯茶") && rows.contains("读书的三种境界"));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.img_playstate).getVisibility());
        list.performItemClick(list.getChildAt(1), 1, 1);
        awaitPlaying("读书的三种境界");
        HomeScreensTest.awaitText(news, "很多人问我，一年读多少本书才算够。");
        HomeScreensTest.awaitTts(server, "很多人问我，一年读多少本书才算够。");

        news.findViewById(R.id.img_next).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("已经是最后一个了", ShadowToast.getTextOfLatestToast());
        news.findViewById(R.id.img_last).performClick();
        awaitPlaying("清晨的第一杯茶");
    }
}
