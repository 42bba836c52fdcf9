/*
 * Walks the Subscribe tab from its logged-out prompt, through login and an empty follow list, to
 * two follows made straight on the backend. A pull refresh then lists each followed account's
 * latest article. From there the test opens the listen list from the header, adds and plays the
 * second article, and opens the followed-accounts screen. Screens launched from MainActivity are
 * read off Robolectric's started-intent queue, so each check must follow the click that started
 * it, in order.
 */
package com.cyvolio.deepvoice.plugin;

import android.view.View;

import com.cyvolio.deepvoice.ListScreens;
import com.cyvolio.deepvoice.MainActivity;
import com.cyvolio.deepvoice.R;
import com.cyvolio.deepvoice.SearchArticleActivity;
import com.cyvolio.deepvoice.TestHost;
import com.cyvolio.deepvoice.pulltorefresh.PullToRefreshListView;
import com.cyvolio.deepvoice.ui.subscribedaccount.SubscribedOfficeAccountActivity;
import com.cyvolio.deepvoice.ui.tingdan.TingDanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static com.cyvolio.deepvoice.ListScreens.TAB_CLOCK_STEP_MS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Subscribe tab lists the followed accounts' latest articles; one is added to the listen list and played. */
@RunWith(RobolectricTestRunner.class)
public class SubscribeTabTest {

    /**
     * Pops the next intent MainActivity started and returns its target class name; each call
     * consumes one intent, and with nothing queued it fails on null.
     */
    private static String started(MainActivity main) {
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void followedAccountsLatestArticlesAreListedAddedAndPlayed() throws Exception {
        MainActivity main = ListScreens.startHome(TAB_CLOCK_STEP_MS).get();
        main.findViewById(R.id.tab_subscribe).performClick();
        SubscribeFragment tab = ListScreens.tab(main, SubscribeFragment.class);
        View page = tab.getView();
        // Logged out, the page shows the login prompt whose empty_login button starts the login
        // that weChatLogin then completes.
        TestHost.waitText(page, "您还没有登录哦~", TAB_CLOCK_STEP_MS);
        page.findViewById(R.id.empty_login).performClick();
        final long uid = ListScreens.weChatLogin("subscribe-code", TAB_CLOCK_STEP_MS);
        // Logged in with no follows yet, the page shows its no-followed-content text.
        TestHost.waitText(page, "没有关注内容", TAB_CLOCK_STEP_MS);
        page.findViewById(R.id.tv_addfollow).performClick();
        // The add-follow button on the empty page opens the article search screen.
        assertEquals(SearchArticleActivity.class.getName(), started(main));

        // the user follows two accounts (elsewhere), then pulls the tab to refresh
        ListScreens.http("PUT", ListScreens.BACKEND_HOST + "/weixin/detail/follow?user_id=" + uid + "&wxs_id=2");
        ListScreens.http("PUT", ListScreens.BACKEND_HOST + "/weixin/detail/follow?user_id=" + uid + "&wxs_id=4");
        PullToRefreshListView list = ListScreens.pullList(tab);
        // The refresh reloads from the backend, which now holds the two follows, so two article
        // rows are expected.
        ListScreens.quickPull(list, false);
        ListScreens.waitRows(list, 2);
        // Index -1 is the header above the first article row; its text carries the follow count,
        // 2.
        View header = ListScreens.rowAt(list, -1);
        assertTrue(TestHost.screenText(header).contains("(2)关注"));
        // the listen list, still empty, shows its own empty icon
        header.findViewById(R.id.btn_tingdan).performClick();
        // Checked before anything is added, so the listen list is still empty and shows its empty
        // text and icon.
        TingDanActivity tingDan = TestHost.followStartedActivity(main, TingDanActivity.class);
        TestHost.waitText(tingDan.getWindow().getDecorView(), "添加微信公众号，今日头条等应用的文章", TAB_CLOCK_STEP_MS);
        assertEquals(R.drawable.ic_tingdan_empty, ListScreens.icon(tingDan.findViewById(R.id.loading_gif)));

        String first = TestHost.screenText(ListScreens.rowAt(list, 0));
        // Each row shows its account's name and that account's latest article title; the message
        // argument prints the row text on failure.
        assertTrue(first, first.contains("健康生活指南") && first.contains("每天走路一万步真的必要吗"));
        View row = ListScreens.rowAt(list, 1);
        String second = TestHost.screenText(row);
        assertTrue(second, second.contains("科技前沿") && second.contains("语音合成是如何工作的"));
        // tv_addtotingdan adds this row's article for uid; the poll asks the backend's listen list
        // until it appears.
        row.findViewById(R.id.tv_addtotingdan).performClick();
        TestHost.waitWithClock("on the listen list", 15000, TAB_CLOCK_STEP_MS, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return ListScreens.listenList(uid).contains("语音合成是如何工作的");
            }
        });
        // Tapping the row itself hands the article to the player; playerArticle reads the title
        // now playing.
        row.performClick();
        assertEquals("语音合成是如何工作的", ListScreens.playerArticle());

        // The header's btn_subscribe opens the followed-accounts screen, the next intent in the
        // queue.
        ListScreens.rowAt(list, -1).findViewById(R.id.btn_subscribe).performClick();
        assertEquals(SubscribedOfficeAccountActivity.class.getName(), started(main));
    }
}
