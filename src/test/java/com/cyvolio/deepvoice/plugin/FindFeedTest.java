package com.cyvolio.deepvoice.plugin;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.cyvolio.deepvoice.MainActivity;
import com.cyvolio.deepvoice.R;
import com.cyvolio.deepvoice.TestHost;
import com.cyvolio.deepvoice.pulltorefresh.PullToRefreshListView;
import com.cyvolio.deepvoice.ui.play.PlayerNewActivity;
import com.cyvolio.deepvoice.ui.subscribedaccount.OfficeAccountDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 4 as a guest: the Find feed's pages, its label row and taps that play; the recommended accounts strip. */
@RunWith(RobolectricTestRunner.class)
public class FindFeedTest {

    @Test
    public void pagesWithTheLabelRowAndTapsPlayTheTappedArticle() {
        MainActivity main = HomeTabs.startHome().get();
        final PullToRefreshListView list = HomeTabs.pullList(HomeTabs.tab(main, FindFragment.class));
        HomeTabs.waitRows(list, 10);

        // load more: the label row, then page 2's two articles after it
        HomeTabs.pull(list, true);
        HomeTabs.waitRows(list, 13);
        View labelRow = HomeTabs.row(list, 10);
        assertTrue(TestHost.screenText(labelRow).contains("效率"));
        labelRow.performClick();
        assertNull("the label row plays nothing", HomeTabs.playerArticle());

        HomeTabs.row(list, 11).performClick();
        assertEquals("手机省电的小技巧", HomeTabs.playerArticle());
        Dialog ask = ShadowDialog.getLatestDialog();
        HomeTabs.viewWithText(ask.getWindow().getDecorView(), "马上听").performClick();
        HomeTabs.pass(200);
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerNewActivity.class.getName(), player.getComponent().getClassName());

        // the end of the feed: no more pages, and every row still plays
        HomeTabs.pull(list, true);
        HomeTabs.waitText(list, "没有更多数据了...");
        assertEquals(13, HomeTabs.rows(list));
        HomeTabs.row(list, 0).performClick();
        assertEquals("每天走路一万步真的必要吗", HomeTabs.playerArticle());

        // pull to refresh: page 1 again, without the label row
        HomeTabs.pull(list, false);
        HomeTabs.waitRows(list, 10);
    }

    @Test
    public void aRecommendedAccountOpensItsDetail() {
        MainActivity main = HomeTabs.startHome().get();
        View strip = HomeTabs.tab(main, FindFragment.class).getView().findViewById(R.id.column_container);
        HomeTabs.waitText(strip, "科技前沿");
        View account = HomeTabs.viewWithText(strip, "科技前沿");
        ((View) account.getParent()).findViewById(R.id.column_img).performClick();
        OfficeAccountDetailActivity detail = TestHost.followStartedActivity(main, OfficeAccountDetailActivity.class);
        HomeTabs.waitText(detail.getWindow().getDecorView(), "语音合成是如何工作的");
        assertTrue(TestHost.screenText(detail.getWindow().getDecorView()).contains("科技前沿"));
    }
}
