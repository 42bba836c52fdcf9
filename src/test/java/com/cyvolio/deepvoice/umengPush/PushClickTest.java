/*
 * Drives notification clicks through the app under Robolectric and checks where each one lands. A
 * cold start through SplashActivity with skip extras must reach MainActivity and then the account
 * detail. After that, each click builds a UMessage and hands it to PushAgent.clickNotification, so
 * the app's registered click handler runs. The MainActivity intent that handler starts is then
 * delivered to the MainActivity already running. Because next() consumes started activities in
 * order, each expected start must be taken in the order the app issues them, or the class
 * assertion fails.
 */
package com.cyvolio.deepvoice.umengPush;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.cyvolio.deepvoice.ListScreens;
import com.cyvolio.deepvoice.MainActivity;
import com.cyvolio.deepvoice.R;
import com.cyvolio.deepvoice.SplashActivity;
import com.cyvolio.deepvoice.TestHost;
import com.cyvolio.deepvoice.dialog.ConfirmDialog;
import com.cyvolio.deepvoice.mediaPlayer.PlayListManager;
import com.cyvolio.deepvoice.ui.addfavorite.AddCollectionActivity;
import com.cyvolio.deepvoice.ui.mine.MineActivity;
import com.cyvolio.deepvoice.ui.play.PlayerNewActivity;
import com.cyvolio.deepvoice.ui.subscribedaccount.OfficeAccountDetailActivity;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A clicked push notification opens its target through MainActivity's skip extras. */
@RunWith(RobolectricTestRunner.class)
public class PushClickTest {
    /**
     * Extra key read from the account detail's start intent; the default 0 in each read makes a
     * missing extra fail the check.
     */
    private static final String DETAIL_ID = "OfficeAccountID_key";
    /**
     * Assigned in the test before click or next runs; both use it for the PushAgent and for the
     * queue of started activities.
     */
    private Application app;

    @Test
    public void notificationClickOpensItsTarget() throws Exception {
        TestHost.setUpHost();
        app = RuntimeEnvironment.getApplication();
        // Cold start: the splash forwards the skip extras to MainActivity.
        Intent start = new Intent(app, SplashActivity.class).putExtra("_skip_index", 4).putExtra("_skip_param", 2L);
        Robolectric.buildActivity(SplashActivity.class, start).setup();
        // next() takes the intent the splash started, checks that it targets MainActivity, and
        // reuses it so MainActivity sees the forwarded skip extras.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next(MainActivity.class)).setup();
        // Skip index 4 with param 2 must open the account detail for id 2.
        assertEquals(2L, next(OfficeAccountDetailActivity.class).getLongExtra(DETAIL_ID, 0));

        // click() sends later intents to this same activity through newIntent, so this pager stays
        // the one whose page changes.
        ViewPager pager = (ViewPager) main.get().findViewById(R.id.viewpager);
        click(main, "follow://");
        assertEquals(1, pager.getCurrentItem());
        click(main, "Discover://");
        assertEquals(0, pager.getCurrentItem());
        click(main, null); // a notification without the msg extra opens the home screen
        assertEquals(0, pager.getCurrentItem());
        click(main, "me://");
        next(MineActivity.class);
        click(main, "search://");
        next(AddCollectionActivity.class);
        click(main, "gzhdetail://id=3");
        // The id in the URL comes back as the detail extra: id=3 gives 3.
        assertEquals(3L, next(OfficeAccountDetailActivity.class).getLongExtra(DETAIL_ID, 0));

        // The article is fetched by id; on the first play the player asks before it starts.
        click(main, "articledetail://id=1");
        // Polls until the newest dialog is a ConfirmDialog that is showing, because tapListenNow
        // needs it open.
        waitFor("play dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d instanceof ConfirmDialog && d.isShowing();
            }
        });
        ListScreens.tapListenNow();
        next(PlayerNewActivity.class);
        // The first play-list entry must be the article whose id was in the clicked URL, here 1.
        assertEquals(1L, (long) PlayListManager.getInstance().getItem(0).getSelectedForm().id);
    }

    private void click(ActivityController<MainActivity> main, String url) {
        UMessage msg = new UMessage();
        if (url != null) {
            msg.extra.put("msg", "{\"url\":\"" + url + "\"}");
        }
        PushAgent.getInstance(app).clickNotification(msg);
        main.newIntent(next(MainActivity.class));
    }

    /** Waits with the clock moving on, so the app's delayed starts (0.5 s, 1 s) come due. */
    private static void waitFor(String what, Callable<Boolean> condition) {
        TestHost.waitWithClock(what, 15000, 100, condition);
    }

    /** Waits for the next started activity (the launch-permission request is passed over) and checks it. */
    private Intent next(Class<?> expected) {
        // A one-element array lets the anonymous Callable hand the intent out, since it cannot
        // assign a local variable.
        final Intent[] got = new Intent[1];
        waitFor("start of " + expected.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll removes one intent from the queue, so a start with no component is
                // dropped this way and polling goes on.
                got[0] = shadowOf(app).getNextStartedActivity();
                return got[0] != null && got[0].getComponent() != null;
            }
        });
        // Any other explicit start is not skipped and fails the test here.
        assertEquals(expected.getName(), got[0].getComponent().getClassName());
        return got[0];
    }
}
