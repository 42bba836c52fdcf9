/*
 * Exercises, under Robolectric, the subscriptions screen and the follows screen against the test
 * backend. Each test starts at home and logs in. It then seeds follows for that user with HTTP
 * PUTs, moves on by clicks, and checks screen text, toggle icons and the server's follow list.
 * Loads run in the background, so checks poll with waitText and waitFor instead of asserting at
 * once.
 */
package com.cyvolio.deepvoice;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cyvolio.deepvoice.dialog.LoginDialog;
import com.cyvolio.deepvoice.plugin.ConcernFragment;
import com.cyvolio.deepvoice.ui.mine.MineActivity;
import com.cyvolio.deepvoice.ui.subscribedaccount.OfficeAccountDetailActivity;
import com.cyvolio.deepvoice.ui.subscribedaccount.SubscribedOfficeAccountActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static com.cyvolio.deepvoice.ListScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** My subscriptions (list, follow toggle, open one); my follows (MyConcernActivity): their articles, tap plays. */
@RunWith(RobolectricTestRunner.class)
public class MyFollowsTest {
    @Test
    public void mySubscriptionsListToggleAndOpen() {
        MainActivity main = startHome();
        final long uid = login(main);
        // Follows are seeded on the server for this uid before the screen opens, so the
        // subscriptions list has rows to show. The test then expects 晨读时光 and The Slow Traveler
        // among them.
        http("PUT", BACKEND_HOST + "/weixin/detail/follow?user_id=" + uid + "&wxs_id=1");
        http("PUT", BACKEND_HOST + "/weixin/detail/follow?user_id=" + uid + "&wxs_id=3");
        main.findViewById(R.id.tab_subscribe).performClick();
        shown(main.getWindow().getDecorView(), R.id.btn_subscribe).performClick();
        SubscribedOfficeAccountActivity subs = startRecreated(main, SubscribedOfficeAccountActivity.class);
        waitText(subs, "晨读时光");
        assertTrue(screen(subs).contains("The Slow Traveler"));
        ListView list = list(subs);

        // The toggle view is kept in a final local across both clicks, so each wait watches the
        // same row's view. The row is found by its title text.
        final View toggle = row(list, "晨读时光").findViewById(R.id.img_subscribe);
        assertEquals(R.drawable.ic_officeaccount_added, icon(toggle));
        toggle.performClick();
        // The wait needs both the new icon and an enabled toggle. Only then is the server's follow
        // list read, so the check runs after the request has finished.
        waitFor("unfollowed", new Callable<Boolean>() {
            public Boolean call() {
                return icon(toggle) == R.drawable.ic_officeaccount_add && toggle.isEnabled();
            }
        });
        // follows(uid) is checked as well as the icon, so the unfollow must show in the helper's
        // result for this user and not only on screen.
        assertFalse(follows(uid).contains("晨读时光"));
        toggle.performClick();
        waitFor("followed again", new Callable<Boolean>() {
            public Boolean call() {
                return icon(toggle) == R.drawable.ic_officeaccount_added && toggle.isEnabled();
            }
        });
        assertTrue(follows(uid).contains("晨读时光"));

        // Tapping the other row opens its account page. followStartedActivity takes the activity
        // that subs started.
        row(list, "The Slow Traveler").performClick();
        OfficeAccountDetailActivity detail = TestHost.followStartedActivity(subs, OfficeAccountDetailActivity.class);
        waitText(detail, "Stories from trains, harbours and small towns.");
        waitText(detail, "A Week on the Slow Train Through the Mountains");

        // logged out meanwhile (Settings): a tap asks to log in and leaves the toggle usable
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Logout shows a confirming DialogFragment, and settle lets it appear. Its button1
        // confirms, and the toggle from the older screen is then tapped while logged out.
        settings.findViewById(R.id.logout).performClick();
        TestHost.settle(100);
        ((DialogFragment) settings.getSupportFragmentManager().getFragments().get(0)).getDialog().findViewById(R.id.button1).performClick();
        toggle.performClick();
        // The tap must open a LoginDialog and leave the toggle enabled, so it is not left stuck.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(toggle.isEnabled());
    }

    @Test
    public void myFollowsListsTheFollowedAccountsArticlesAndPlaysOne() {
        MainActivity main = startHome();
        long uid = login(main);
        // Account 4 is followed so the follows screen has articles to list.
        http("PUT", BACKEND_HOST + "/weixin/detail/follow?user_id=" + uid + "&wxs_id=4");
        main.findViewById(R.id.head_img).performClick();
        MineActivity mine = startRecreated(main, MineActivity.class);
        ((ViewGroup) mine.findViewById(R.id.func0)).getChildAt(0).performClick();
        MyConcernActivity concern = TestHost.followStartedActivity(mine, MyConcernActivity.class);
        waitText(concern, "睡个好觉的五个习惯");
        String s = screen(concern);
        // The screen must show its title and articles from the followed account. 清晨的第一杯茶 must be
        // absent, so the list holds only what this screen should show.
        assertTrue(s, s.contains("我的关注") && s.contains("每天走路一万步真的必要吗") && s.contains("王医生•推荐")
                && !s.contains("清晨的第一杯茶"));

        row(list(concern), "睡个好觉的五个习惯").performClick();
        confirmPlayAndExpectPlayer();
        // The queue lists titles in list order, each ending in "|". ">" marks the current one: the
        // tapped article plays, and its neighbours on the list are queued around it.
        assertEquals("每天走路一万步真的必要吗|>睡个好觉的五个习惯|喝水这件小事|", queue());

        // turned, the screen holds the one list it had
        MyConcernActivity turned = Robolectric.buildActivity(MyConcernActivity.class, concern.getIntent()).setup().recreate().get();
        waitText(turned, "睡个好觉的五个习惯");
        // Counts ConcernFragment instances after recreate. Exactly one means restoring did not
        // stack a second list on the restored one.
        int lists = 0;
        for (Fragment f : turned.getSupportFragmentManager().getFragments()) {
            lists += f instanceof ConcernFragment ? 1 : 0;
        }
        assertEquals(1, lists);
    }
}
