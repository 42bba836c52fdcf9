/*
 * Drives the two search screens under Robolectric against the stub server, using the list helpers
 * from ListScreens and the wait helpers from TestHost. open builds MainActivity once per test, has
 * it send the start intent for a search screen, builds that screen from the captured intent and
 * waits until its loading view is gone. The helpers search, waitResultText and waitRows then type
 * words, press search and poll the result area's visible text. The search history outlives a
 * single screen, so a screen opened later in the same test shows what earlier searches stored.
 */
package com.cyvolio.deepvoice;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvolio.deepvoice.bean.PublicAccountInfo;
import com.cyvolio.deepvoice.mediaPlayer.PlayListManager;
import com.cyvolio.deepvoice.ui.subscribedaccount.OfficeAccountDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static com.cyvolio.deepvoice.ListScreens.BACKEND_HOST;
import static com.cyvolio.deepvoice.ListScreens.confirmPlayAndExpectPlayer;
import static com.cyvolio.deepvoice.ListScreens.http;
import static com.cyvolio.deepvoice.ListScreens.icon;
import static com.cyvolio.deepvoice.ListScreens.list;
import static com.cyvolio.deepvoice.ListScreens.waitFor;
import static com.cyvolio.deepvoice.ListScreens.weChatLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search accounts and articles (SearchArticleActivity), search history, hot words (SearchInfoActivity). */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    /**
     * Created lazily by the first open and then reused, so every screen opened in one test is
     * started from the same home activity. JUnit builds a new instance for each test method, so
     * each test gets its own home activity.
     */
    private MainActivity main;

    /** Home, then the search screen as the home screen's tabs open it, once its history has loaded. */
    private <T extends Activity> T open(Class<T> screen) {
        if (main == null) {
            // setUpHost runs only on the first open and before MainActivity is built, so the proxy
            // and the player binding are already in place when the home screen loads.
            TestHost.setUpHost();
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
        }
        // Any class other than SearchArticleActivity is opened through SearchInfoActivity's start
        // method.
        if (screen == SearchArticleActivity.class) {
            SearchArticleActivity.startSearchActivity(main);
        } else {
            SearchInfoActivity.startSearchActivity(main);
        }
        // The screen is built from the intent that home actually sent, so any extras the start
        // method adds are present, just as on a device.
        final T s = Robolectric.buildActivity(screen, started(main, screen)).setup().get();
        waitFor("history loaded", new Callable<Boolean>() {
            public Boolean call() {
                // The screen counts as ready once loading_view is GONE; INVISIBLE would not be
                // enough.
                return s.findViewById(R.id.loading_view).getVisibility() == View.GONE;
            }
        });
        return s;
    }

    /**
     * Pops started intents off the activity's queue until one names screen. Intents for other
     * classes that are popped on the way are discarded, and the method returns null once the queue
     * is empty, so a later call never sees an intent twice.
     */
    private static Intent started(Activity from, Class<?> screen) {
        Intent it;
        while ((it = shadowOf(from).getNextStartedActivity()) != null) {
            if (it.getComponent() != null && it.getComponent().getClassName().equals(screen.getName())) {
                return it;
            }
        }
        return null;
    }

    private static void search(Activity a, String words) {
        ((EditText) a.findViewById(R.id.searchInputEditText)).setText(words);
        a.findViewById(R.id.do_search).performClick();
    }

    private static String text(Activity a, int id) {
        return TestHost.screenText(a.findViewById(id));
    }

    private static void waitResultText(Activity a, String text) {
        // A clock step of 0 idles the looper without moving its clock, so only work that is
        // already due runs while this waits on the text under search_content.
        TestHost.waitText(a.findViewById(R.id.search_content), text, 0);
    }

    private static void waitRows(Activity a, String text, int count) {
        waitResultText(a, text);
        // The row count is checked only after the expected text is visible, so a list that is
        // still loading cannot pass with a stale count.
        assertEquals(count, list(a).getCount());
    }

    /** The visible view under root showing text (a row, a chip, a button). */
    private static View find(View root, String text) {
        // root is matched even when hidden, but only VISIBLE children are searched. Inside a
        // ListView the whole row that holds the match is returned, not the inner TextView, so
        // performClick on the result goes to the row's click handling.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View child = ((ViewGroup) root).getChildAt(i);
                View found = child.getVisibility() == View.VISIBLE ? find(child, text) : null;
                if (found != null) {
                    return root instanceof ListView ? child : found;
                }
            }
        }
        return null;
    }

    @Test
    public void searchAccountsFollowOneAndOpenIt() throws Exception {
        final SearchArticleActivity s = open(SearchArticleActivity.class);
        search(s, "科技");
        waitRows(s, "科技前沿", 1);
        // This is the follow icon of the first and only result row; the same view object is
        // clicked three times below.
        final View concern = list(s).getChildAt(0).findViewById(R.id.public_concern);
        concern.performClick();
        // signed out: the login dialog, then WeChat comes back with a code
        long uid = weChatLogin("search-code", 0);
        // The stub's subscription endpoint for account 2 and this user reports the followed state,
        // which checks the server side and not only the icon.
        final String account = BACKEND_HOST + "/weixin/subscription?id=2&user_id=" + uid;
        // The second click, now signed in, performs the actual follow.
        concern.performClick();
        waitFor("follow", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return icon(concern) == R.drawable.account_select;
            }
        });
        assertTrue(http("GET", account).contains("\"followed\":1"));

        list(s).getChildAt(0).findViewById(R.id.public_content).performClick();
        // A one-element array, because the anonymous Callable can only write into a final
        // reference.
        final Intent[] detail = new Intent[1];
        waitFor("account opened", new Callable<Boolean>() {
            public Boolean call() {
                return (detail[0] = started(s, OfficeAccountDetailActivity.class)) != null;
            }
        });
        // The detail screen receives the whole account serialized under "officeAccount_data",
        // including its article list, so its id and its three articles can be checked here.
        PublicAccountInfo info = (PublicAccountInfo) detail[0].getSerializableExtra("officeAccount_data");
        assertEquals(2L, (long) info.subscriptionId);
        assertEquals(3, info.weixinArticleFormList.size());

        // tapping the followed account's icon unfollows it
        concern.performClick();
        waitFor("unfollow", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return icon(concern) == R.drawable.account_add;
            }
        });
        assertTrue(http("GET", account).contains("\"followed\":0"));
    }

    @Test
    public void searchArticlesAndPlayOne() {
        SearchArticleActivity s = open(SearchArticleActivity.class);
        ((EditText) s.findViewById(R.id.searchInputEditText)).setText("喝水");
        // Tapping the article tab runs the search on the words already typed, without a click on
        // do_search.
        s.findViewById(R.id.search_tab_content).performClick();
        waitRows(s, "喝水这件小事", 1);
        list(s).getChildAt(0).performClick();
        confirmPlayAndExpectPlayer();
        // After play is confirmed, the first playlist item is the tapped article, with the stub's
        // id 12.
        assertEquals("喝水这件小事", PlayListManager.getInstance().getItem(0).getSelectedForm().title);
        assertEquals(12L, (long) PlayListManager.getInstance().getItem(0).getSelectedForm().id);
        // now held by the user, the same row plays it again
        ListScreens.tapAgainAndExpectPlayer(list(s).getChildAt(0), "喝水这件小事");
    }

    @Test
    public void historyIsKeptNewestFirstAtMostTenAndCleared() {
        SearchArticleActivity s = open(SearchArticleActivity.class);
        // Eleven distinct words, w0 to w10, then w5 again. The repeat keeps a single entry, now
        // first, and ten entries remain: w5, w10 down to w6, then w4 down to w1.
        for (int i = 0; i <= 10; i++) {
            search(s, "w" + i);
        }
        search(s, "w5");
        // reopened: newest first, a repeat moved to the front, the oldest two past ten dropped
        SearchArticleActivity again = open(SearchArticleActivity.class);
        assertEquals("w5\nw10\nw9\nw8\nw7\nw6\nw4\nw3\nw2\nw1\n", text(again, R.id.history_search_words));
        assertTrue(text(again, R.id.history_title).contains("搜索历史"));

        // a chip searches again; 清空 empties the history for good
        find(again.findViewById(R.id.history_search_words), "w3").performClick();
        // A history chip puts its word back into the input box.
        assertEquals("w3", ((EditText) again.findViewById(R.id.searchInputEditText)).getText().toString());
        again.findViewById(R.id.clear_history).performClick();
        assertEquals("", text(again, R.id.history_search_words));
        SearchArticleActivity third = open(SearchArticleActivity.class);
        // The two texts are joined so that one assertion covers both the empty chips and the
        // hidden history title.
        assertEquals("", text(third, R.id.history_search_words) + text(third, R.id.history_title));
    }

    @Test
    public void historyKeptAndClearedBeforeTheHotWordsArrive() {
        search(open(SearchArticleActivity.class), "w1");
        // the server holds back the hot words while the user searches and then clears
        synchronized (TestHost.server()) {
            // SearchInfoActivity is built directly rather than through open, so the wait for its
            // loading view is skipped, and the search runs before its first load comes back.
            SearchInfoActivity info = Robolectric.buildActivity(SearchInfoActivity.class).setup().get();
            EditText box = (EditText) info.findViewById(R.id.searchInputEditText);
            box.setText("睡眠");
            // The editor action with IME_ACTION_SEARCH is what the keyboard's search key sends.
            box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        }
        // A search made in SearchInfoActivity appears first in SearchArticleActivity's history, so
        // both screens read and write one history.
        assertEquals("睡眠\nw1\n", text(open(SearchArticleActivity.class), R.id.history_search_words));
        synchronized (TestHost.server()) {
            // The clear is likewise done on a screen built directly, before its own load has run.
            Robolectric.buildActivity(SearchArticleActivity.class).setup().get().findViewById(R.id.clear_history).performClick();
        }
        assertEquals("", text(open(SearchArticleActivity.class), R.id.history_search_words));
    }

    @Test
    public void hotWordSearchListsArticles() {
        final SearchInfoActivity s = open(SearchInfoActivity.class);
        // The hot words are shown in the order the server lists them; only the first four are
        // checked.
        assertTrue(text(s, R.id.hot_search_words).startsWith("读书\n语音合成\ntrain\n睡眠\n"));
        find(s.findViewById(R.id.hot_search_words), "睡眠").performClick();
        waitRows(s, "睡个好觉的五个习惯", 1);
        // While results are shown, the hot-word panel is not shown.
        assertFalse(s.findViewById(R.id.hot_search).isShown());
        // clearing the box brings the words back with the search in the history; a second word replaces the results
        s.findViewById(R.id.clearInput).performClick();
        // The history must show exactly this one search, which proves that the earlier hot-word
        // tap was recorded.
        waitFor("history", new Callable<Boolean>() {
            public Boolean call() {
                return text(s, R.id.history_search_words).equals("睡眠\n");
            }
        });
        find(s.findViewById(R.id.hot_search_words), "喝水").performClick();
        waitRows(s, "喝水这件小事", 1);
    }

    @Test
    public void aTapOnTheNoMatchPageAfterResultsFindsNoOldRow() {
        SearchArticleActivity s = open(SearchArticleActivity.class);
        search(s, "科技");
        waitRows(s, "科技前沿", 1);
        search(s, "zzzz");
        waitResultText(s, "未找到相关搜索结果");
        // Taps every row view still attached after the no-match page appears. The test passes only
        // if none of these taps raises an error and the adapter ends up with no rows.
        for (int i = 0; i < list(s).getChildCount(); i++) {
            list(s).getChildAt(i).performClick();
        }
        assertEquals(0, list(s).getCount());
    }

    @Test
    public void resultsPageOnPullUpAndNoMatchShowsEmpty() {
        final SearchArticleActivity s = open(SearchArticleActivity.class);
        // A single letter matches three articles on the first page.
        search(s, "a");
        waitRows(s, "The Slow Traveler", 3);
        View pull = s.findViewById(R.id.pullListView);
        long t = 0;
        // A synthetic gesture at x 100: down at y 400, moves to 300 and then 100, up at 100. That
        // is a 300-pixel upward drag at the end of the list, with event times 0 to 3 ms.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 400}, {MotionEvent.ACTION_MOVE, 300},
                {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_UP, 100}}) {
            pull.dispatchTouchEvent(MotionEvent.obtain(0, t++, e[0], 100, e[1], 0));
        }
        waitFor("page 2", new Callable<Boolean>() {
            public Boolean call() {
                // Paging appends one row to the three already shown.
                return list(s).getCount() == 4;
            }
        });
        // Selecting row 3 scrolls it into view; screenText only sees rows that are laid out as
        // children.
        list(s).setSelection(3);
        waitResultText(s, "健康生活指南");

        // A no-match search after paging still shows the empty page.
        search(s, "zzzz");
        waitResultText(s, "未找到相关搜索结果");
    }
}
