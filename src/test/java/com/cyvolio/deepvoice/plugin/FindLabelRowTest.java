package com.cyvolio.deepvoice.plugin;

import android.view.View;

import com.cyvolio.deepvoice.MainActivity;
import com.cyvolio.deepvoice.R;
import com.cyvolio.deepvoice.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;

/** Job 4: the interest-label row, picked and submitted by a guest, who logs in first; the feed then acts for that user. */
@RunWith(RobolectricTestRunner.class)
public class FindLabelRowTest {

    @Test
    public void aGuestPicksLabelsLogsInAndTheyAreSubmitted() throws Exception {
        ActivityController<MainActivity> home = HomeTabs.startHome();
        PullToRefreshListView list = HomeTabs.pullList(HomeTabs.tab(home.get(), FindFragment.class));
        HomeTabs.waitRows(list, 10);
        HomeTabs.pull(list, true);
        HomeTabs.waitRows(list, 13);
        View labelRow = HomeTabs.row(list, 10);
        HomeTabs.viewWithText(labelRow, "科技").performClick();
        HomeTabs.viewWithText(labelRow, "旅行").performClick();
        labelRow.findViewById(R.id.label_submit).performClick();

        final long uid = HomeTabs.weChatLogin("label-row-code");
        HomeTabs.waitFor("labels held", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                String added = HomeTabs.ask("GET", HomeTabs.H2 + "/user/label/added?user_id=" + uid + "&page=1&page_size=20");
                return added.contains("科技") && added.contains("旅行") && !added.contains("阅读");
            }
        });
        HomeTabs.waitRows(list, 12);

        // the feed now adds for this user: a copied link goes to the user's listen list
        HomeTabs.copyLinkAndComeBack(home, "http://mp.stub.example/s/3");
        HomeTabs.bubble("城市里的慢生活").performClick();
        HomeTabs.waitFor("on the listen list", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return HomeTabs.listenList(uid).contains("城市里的慢生活");
            }
        });
    }
}
