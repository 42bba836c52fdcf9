/*
 * Drives the Find tab as a guest through ListScreens helpers, stepping the clock by
 * TAB_CLOCK_STEP_MS while waiting. It checks that the feed's pages fill the list, with a label row
 * added only on load-more, and that every tap opens the article of its own row even with the label
 * row or the news box in between. It also checks that a refresh rebuilds the recommended accounts
 * strip and that load-more still works when the label list fails. Another test feeds
 * FindFragmentBak a page-one reply directly to check its news rotation, and stops once its view is
 * removed. The last test opens an account's detail from the strip.
 */
package com.cyvolio.deepvoice.plugin;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvolio.deepvoice.ListScreens;
import com.cyvolio.deepvoice.MainActivity;
import com.cyvolio.deepvoice.R;
import com.cyvolio.deepvoice.TestHost;
import com.cyvolio.deepvoice.bean.FindResultForm;
import com.cyvolio.deepvoice.bean.SelectedForm;
import com.cyvolio.deepvoice.pulltorefresh.PullToRefreshListView;
import com.cyvolio.deepvoice.ui.play.PlayerNewActivity;
import com.cyvolio.deepvoice.ui.subscribedaccount.OfficeAccountDetailActivity;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;

import static com.cyvolio.deepvoice.ListScreens.TAB_CLOCK_STEP_MS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** As a guest: the Find feed's pages, its label row and taps that play; the news box; the recommended accounts strip. */
@RunWith(RobolectricTestRunner.class)
public class FindFeedTest {

    @Test
    public void pagesWithTheLabelRowAndTapsPlayTheTappedArticle() {
        MainActivity main = ListScreens.startHome(TAB_CLOCK_STEP_MS).get();
        final PullToRefreshListView list = ListScreens.pullList(ListScreens.tab(main, FindFragment.class));
        // The first page fills ten rows.
        ListScreens.waitRows(list, 10);

        // load more: the label row, then page 2's three articles after it
        ListScreens.quickPull(list, true);
        // Load more adds the label row and page two's three articles: 10 + 1 + 3 = 14.
        ListScreens.waitRows(list, 14);
        View labelRow = ListScreens.rowAt(list, 10);
        assertTrue(TestHost.screenText(labelRow).contains("效率"));
        labelRow.performClick();
        // Tapping the label row leaves no article set for the player.
        assertNull("the label row plays nothing", ListScreens.playerArticle());

        // The row after the label row is page two's first article.
        ListScreens.rowAt(list, 11).performClick();
        assertEquals("手机省电的小技巧", ListScreens.playerArticle());
        ListScreens.tapListenNow();
        // Moving the clock lets the player screen start.
        TestHost.moveClock(200);
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerNewActivity.class.getName(), player.getComponent().getClassName());

        // the end of the feed: no more pages, and every row still plays
        ListScreens.quickPull(list, true);
        TestHost.waitText(list, "没有更多数据了...", TAB_CLOCK_STEP_MS);
        // At the end of the feed no rows are added, so the count stays 14.
        assertEquals(14, ListScreens.rows(list));
        ListScreens.rowAt(list, 0).performClick();
        // The first row still opens its own article, so the label row does not shift how rows map
        // to articles.
        assertEquals("每天走路一万步真的必要吗", ListScreens.playerArticle());

        // pull to refresh: page 1 again, without the label row, and the accounts strip built anew
        final ViewGroup strip = (ViewGroup) main.findViewById(R.id.column_container);
        // The strip's current first child is kept so a rebuilt strip can be told apart by
        // identity.
        final View before = strip.getChildAt(0);
        ListScreens.quickPull(list, false);
        // A refresh brings page one back to ten rows, with no label row.
        ListScreens.waitRows(list, 10);
        TestHost.waitWithClock("the strip reloaded", 15000, TAB_CLOCK_STEP_MS, new Callable<Boolean>() {
            public Boolean call() {
                // Passes only when the strip has a new first child, not the one kept before the
                // refresh.
                return strip.getChildCount() > 0 && strip.getChildAt(0) != before;
            }
        });
    }

    @Test
    public void theNewsBoxShowsPageOnesNewsAndATitlePlaysIt() {
        MainActivity main = ListScreens.startHome(TAB_CLOCK_STEP_MS).get();
        FindFragment find = ListScreens.tab(main, FindFragment.class);
        TextView news2 = (TextView) find.getView().findViewById(R.id.topline_news2);
        // The news box is filled once page one arrives.
        TestHost.waitText(news2, "语音合成是如何工作的", TAB_CLOCK_STEP_MS);
        news2.performClick();
        assertEquals("语音合成是如何工作的", ListScreens.playerArticle());

        // a feed row after the news still plays its own article
        ListScreens.rowAt(ListScreens.pullList(find), 3).performClick();
        assertEquals("清晨的第一杯茶", ListScreens.playerArticle());
    }

    @Test
    public void loadMoreStillBringsThePageWhenTheLabelsFail() {
        MainActivity main = ListScreens.startHome(TAB_CLOCK_STEP_MS).get();
        PullToRefreshListView list = ListScreens.pullList(ListScreens.tab(main, FindFragment.class));
        ListScreens.waitRows(list, 10);
        TestHost.server().failNext("/v1/label/list");
        ListScreens.quickPull(list, true);
        // Without the label row, load more adds only page two's three articles: 10 + 3 = 13.
        ListScreens.waitRows(list, 13);
    }

    @Test
    public void theOlderFindScreenTurnsThreeNewsAndStopsWithItsView() {
        TestHost.setUpHost();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FindFragmentBak bak = FindFragmentBak.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, bak).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        // Page one is fetched from the backend as a guest, with a page size of 8.
        FindResultForm reply = new Gson().fromJson(ListScreens.http("GET", ListScreens.BACKEND_HOST + "/home/list?user_id=-1&page=1&page_size=8"), FindResultForm.class);
        List<SelectedForm> news = reply.data.news_list;
        // The screen text expected for three news items, one title per line.
        String three = news.get(0).title + "\n" + news.get(1).title + "\n" + news.get(2).title + "\n";
        // three news: all three shown, and again at the next turn
        reply.data.news_list = news.subList(0, 3);
        bak.setDataView(reply);
        TestHost.waitText(bak.getView(), three, TAB_CLOCK_STEP_MS);
        // After the clock moves forward, the same three titles are still shown.
        TestHost.moveClock(5000);
        assertTrue(TestHost.screenText(bak.getView()).contains(three));

        // a refresh brings five; once the view is gone, no turn writes to it
        reply.data.news_list = news;
        // The full list from the reply, which the comment above says is five.
        bak.setDataView(reply);
        TestHost.moveClock(100);
        // The view now showing the first title is kept, so it can be checked after the fragment
        // has been removed.
        TextView first = (TextView) TestHost.viewWithText(bak.getView(), news.get(0).title);
        host.getSupportFragmentManager().beginTransaction().remove(bak).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        // Its text is cleared, so any later rotation that writes to it would show.
        first.setText("");
        TestHost.moveClock(10000);
        // Ten seconds after the fragment's removal the view is still empty, so no rotation has
        // written to it.
        assertEquals("", first.getText().toString());
    }

    @Test
    public void aRecommendedAccountOpensItsDetail() {
        MainActivity main = ListScreens.startHome(TAB_CLOCK_STEP_MS).get();
        View strip = ListScreens.tab(main, FindFragment.class).getView().findViewById(R.id.column_container);
        TestHost.waitText(strip, "科技前沿", TAB_CLOCK_STEP_MS);
        View account = TestHost.viewWithText(strip, "科技前沿");
        ((View) account.getParent()).findViewById(R.id.column_img).performClick();
        OfficeAccountDetailActivity detail = TestHost.followStartedActivity(main, OfficeAccountDetailActivity.class);
        // The detail must show one of the account's articles and the account's name.
        TestHost.waitText(detail.getWindow().getDecorView(), "语音合成是如何工作的", TAB_CLOCK_STEP_MS);
        TestHost.waitText(detail.getWindow().getDecorView(), "科技前沿", TAB_CLOCK_STEP_MS);
    }
}
