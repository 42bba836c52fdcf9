/*
 * Exercises an official account's page, reached from the find strip in one test and from search
 * results in the other. Each test logs in, opens the page, and waits for the header and article
 * rows. It then follows or unfollows, adds to the listen list and plays, checking both the screen
 * and what the server reports for the uid. Queue strings from queue() read as titles in order,
 * each ending in "|", with ">" before the current one.
 */
package com.cyvolio.deepvoice;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvolio.deepvoice.pulltorefresh.PullToRefreshListView;
import com.cyvolio.deepvoice.ui.subscribedaccount.OfficeAccountDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static com.cyvolio.deepvoice.ListScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** An official account's page: header, articles with paging, follow/unfollow, add one, play all, play one. */
@RunWith(RobolectricTestRunner.class)
public class OfficeAccountDetailTest {
    @Test
    public void accountPageFromTheFindStrip() {
        MainActivity main = startHome();
        final long uid = login(main);
        ((View) TestHost.viewWithText(main.findViewById(R.id.column_container), "科技前沿").getParent())
                .findViewById(R.id.column_img).performClick();
        // recreated as after a rotation: the restored page alone, loaded again by the account's id
        final OfficeAccountDetailActivity detail = startRecreated(main, OfficeAccountDetailActivity.class);
        // The follower count is in the header, which loads apart from the rows, so each is awaited
        // on its own.
        waitText(detail, "3420人关注");
        waitText(detail, "How Batteries Are Getting Better");
        String s = screen(detail);
        assertTrue(s, s.contains("用平常话讲清楚新技术。") && s.contains("语音合成是如何工作的")
                && s.contains("How Batteries Are Getting Better"));
        ListView list = list(detail);
        // Header views count as list items, so they are subtracted: three articles.
        assertEquals(3, list.getCount() - list.getHeaderViewsCount());

        // follow, then unfollow: the header and the server agree
        final View sub = detail.findViewById(R.id.btn_subscribe);
        // toggleFollow is given the expected count text, icon, uid, account name and follow state.
        // Following raises 3420 to 3421 and shows done; unfollowing brings back 3420 and add.
        toggleFollow(detail, sub, "3421人关注", R.drawable.done, uid, "科技前沿", true);
        toggleFollow(detail, sub, "3420人关注", R.drawable.add, uid, "科技前沿", false);

        // the end of the list: a pull up asks for page 2, which is empty, and says so
        final PullToRefreshListView pull = (PullToRefreshListView) detail.findViewById(R.id.pullListView);
        // The row count is taken before the pull-up, so the test can prove that the empty page 2
        // added nothing.
        final int rows = list.getCount();
        drag(pull, true, true);
        waitFor("page 2 answered", new Callable<Boolean>() {
            public Boolean call() {
                // The pull view's third child is read as a TextView. Its text starting with 没有更多
                // is the sign that page 2 has answered.
                return ((TextView) pull.getChildAt(2)).getText().toString().startsWith("没有更多");
            }
        });
        TestHost.settle(300);
        drag(pull, true, false);
        // After the second drag the no-more message is still on screen, and the list length equals
        // the count taken before.
        assertTrue(screen(detail).contains("没有更多数据了..."));
        assertEquals(rows, list.getCount());

        // Every row must show an update time. The check is on one row, by its non-empty text.
        assertTrue(((TextView) row(list, "手机省电的小技巧").findViewById(R.id.tv_updatetime_bottom)).getText().length() > 0);
        // add one to the listen list
        row(list, "手机省电的小技巧").findViewById(R.id.layout_addtotingdan).performClick();
        toast("添加成功");
        assertTrue(listenList(uid).contains("手机省电的小技巧"));

        detail.findViewById(R.id.btn_playall).performClick();
        // Play all queues the page's three articles in list order, with the first as current.
        assertEquals(">语音合成是如何工作的|How Batteries Are Getting Better|手机省电的小技巧|", queue());

        row(list, "How Batteries Are Getting Better").performClick();
        confirmPlayAndExpectPlayer();
        // Tapping one article on this page replaces the queue with that article alone. On the
        // follows screen, by contrast, the neighbours are queued too.
        assertEquals(">How Batteries Are Getting Better|", queue());
    }

    /** Opened from search results, the page holds the account's id (follow); its rows, without article ids, are added first to play or keep. */
    @Test
    public void accountPageFromSearchFollowsByIdAndAddsAnArticleBeforePlaying() {
        final MainActivity main = startHome();
        final long uid = login(main);
        main.findViewById(R.id.tab_subscribe).performClick();
        // The add-follow link shows only after the subscribe tab has loaded, so it is awaited
        // before the click.
        waitFor("add-follow link", new Callable<Boolean>() {
            public Boolean call() {
                return shown(main.getWindow().getDecorView(), R.id.tv_addfollow) != null;
            }
        });
        shown(main.getWindow().getDecorView(), R.id.tv_addfollow).performClick();
        final SearchArticleActivity search = TestHost.followStartedActivity(main, SearchArticleActivity.class);
        waitFor("search history loaded", new Callable<Boolean>() {
            public Boolean call() {
                // Typing waits until the loading view is gone, so the search runs after the
                // history load has finished.
                return search.findViewById(R.id.loading_view).getVisibility() == View.GONE;
            }
        });
        ((EditText) search.findViewById(R.id.searchInputEditText)).setText("科技");
        search.findViewById(R.id.do_search).performClick();
        waitText(search, "科技前沿");
        // The first result's public_content opens the account page. awaitStarted is used here
        // instead of following a known parent activity.
        list(search).getChildAt(0).findViewById(R.id.public_content).performClick();
        OfficeAccountDetailActivity detail = awaitStarted(OfficeAccountDetailActivity.class);
        waitText(detail, "语音合成是如何工作的");

        final View sub = detail.findViewById(R.id.btn_subscribe);
        sub.performClick();
        waitFor("followed", new Callable<Boolean>() {
            public Boolean call() {
                // Only the icon is awaited. Then the server's follow list for uid must name the
                // account.
                return icon(sub) == R.drawable.done;
            }
        });
        assertTrue(follows(uid).contains("科技前沿"));

        row(list(detail), "How Batteries Are Getting Better").performClick();
        confirmPlayAndExpectPlayer();
        assertEquals(">How Batteries Are Getting Better|", queue());
        String held = listenList(uid);
        // The tap added only the tapped article to the listen list: the other article must not be
        // there yet.
        assertTrue(held, held.contains("How Batteries Are Getting Better") && !held.contains("语音合成是如何工作的"));

        // these rows carry no article id: "+ 听单" and 播放全部 add them by their URL, as the tap does
        row(list(detail), "语音合成是如何工作的").findViewById(R.id.layout_addtotingdan).performClick();
        toast("添加成功");
        assertTrue(listenList(uid).contains("语音合成是如何工作的"));
        // A second tap on the now-added row must still reach the player.
        tapAgainAndExpectPlayer(row(list(detail), "语音合成是如何工作的"), "语音合成是如何工作的");
        detail.findViewById(R.id.btn_playall).performClick();
        // Polled rather than asserted at once, because these rows are first added by URL and then
        // queued.
        waitFor("all queued", new Callable<Boolean>() {
            public Boolean call() {
                return queue().equals(">语音合成是如何工作的|How Batteries Are Getting Better|手机省电的小技巧|");
            }
        });
    }
}
