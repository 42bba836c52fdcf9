/*
 * Drives the Find tab as a guest through the interest-label row, then logs in and checks on the
 * stub backend that the picked labels were stored for the new user. The same activity controller
 * stays open across the login. The feed, the Subscribe tab and the copied-link bubble are then all
 * checked against the user id that weChatLogin returns. Every wait advances the looper clock in
 * TAB_CLOCK_STEP_MS steps.
 */
package com.cyvolio.deepvoice.plugin;

import android.view.View;

import com.cyvolio.deepvoice.ListScreens;
import com.cyvolio.deepvoice.MainActivity;
import com.cyvolio.deepvoice.R;
import com.cyvolio.deepvoice.TestHost;
import com.cyvolio.deepvoice.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import static com.cyvolio.deepvoice.ListScreens.TAB_CLOCK_STEP_MS;

/** The interest-label row, picked and submitted by a guest, who logs in first; the feed and the Subscribe tab then act for that user. */
@RunWith(RobolectricTestRunner.class)
public class FindLabelRowTest {

    @Test
    public void aGuestPicksLabelsLogsInAndTheyAreSubmitted() throws Exception {
        ActivityController<MainActivity> home = ListScreens.startHome(TAB_CLOCK_STEP_MS);
        PullToRefreshListView list = ListScreens.pullList(ListScreens.tab(home.get(), FindFragment.class));
        // The first page gives 10 rows. The pull with true brings the count to 14, so index 10 is
        // the first row after the first page's ten, where the label row sits.
        ListScreens.waitRows(list, 10);
        ListScreens.quickPull(list, true);
        ListScreens.waitRows(list, 14);
        View labelRow = ListScreens.rowAt(list, 10);
        TestHost.viewWithText(labelRow, "科技").performClick();
        TestHost.viewWithText(labelRow, "旅行").performClick();
        // Submitted while still a guest; the labels only show up on the backend after the login
        // below.
        labelRow.findViewById(R.id.label_submit).performClick();

        final long uid = ListScreens.weChatLogin("label-row-code", TAB_CLOCK_STEP_MS);
        TestHost.waitWithClock("labels held", 15000, TAB_CLOCK_STEP_MS, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Both clicked labels must be stored and the third label, never clicked, must be
                // absent; the check repeats until 15 s of looper time have passed.
                String added = ListScreens.http("GET", ListScreens.BACKEND_HOST + "/user/label/added?user_id=" + uid + "&page=1&page_size=20");
                return added.contains("科技") && added.contains("旅行") && !added.contains("阅读");
            }
        });
        // After the login the feed reloads for the user and settles at 13 rows, one fewer than the
        // guest's 14.
        ListScreens.waitRows(list, 13);
        // the Subscribe tab reloads for the user too
        TestHost.waitText(ListScreens.tab(home.get(), SubscribeFragment.class).getView(), "没有关注内容", TAB_CLOCK_STEP_MS);

        // the feed now adds for this user: a copied link goes to the user's listen list
        ListScreens.copyLinkAndComeBack(home, "http://mp.stub.example/s/3");
        // The bubble offered for the copied link carries that article's title; tapping it adds the
        // article for uid, which listenList reads back from the backend.
        ListScreens.bubble("城市里的慢生活").performClick();
        TestHost.waitWithClock("on the listen list", 15000, TAB_CLOCK_STEP_MS, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return ListScreens.listenList(uid).contains("城市里的慢生活");
            }
        });
    }
}
