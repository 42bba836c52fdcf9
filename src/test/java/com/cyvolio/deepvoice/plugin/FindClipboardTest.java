/*
 * Drives the home screen as a guest. A link is copied and the app brought back, which must show
 * only an add bubble with the article's title, not a dialog. Tapping the bubble makes the guest
 * log in, then tapping the titled bubble again must add the article to that user's listen list.
 * Every wait steps the clock by TAB_CLOCK_STEP_MS.
 */
package com.cyvolio.deepvoice.plugin;

import android.view.View;

import com.cyvolio.deepvoice.ListScreens;
import com.cyvolio.deepvoice.MainActivity;
import com.cyvolio.deepvoice.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static com.cyvolio.deepvoice.ListScreens.TAB_CLOCK_STEP_MS;
import static org.junit.Assert.assertNull;

/** A copied link shows the bubble; a guest taps it, logs in, and it is added. */
@RunWith(RobolectricTestRunner.class)
public class FindClipboardTest {

    @Test
    public void aCopiedLinkGoesToTheListenListFromTheBubble() throws Exception {
        ActivityController<MainActivity> home = ListScreens.startHome(TAB_CLOCK_STEP_MS);
        ListScreens.copyLinkAndComeBack(home, "看看这篇 http://mp.stub.example/s/1");
        View bubble = ListScreens.bubble("点击添加至听单： 清晨的第一杯茶");
        // When the bubble appears, no dialog may be open as well.
        assertNull("the bubble alone answers a copied link", ShadowDialog.getLatestDialog());
        bubble.performClick();
        // Logging in returns the user id, which the listen-list check below needs.
        final long uid = ListScreens.weChatLogin("clipboard-code", TAB_CLOCK_STEP_MS);
        ListScreens.bubble("清晨的第一杯茶").performClick();
        // Adding to the list happens asynchronously, so it is polled until the title appears under
        // that user.
        TestHost.waitWithClock("on the listen list", 15000, TAB_CLOCK_STEP_MS, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return ListScreens.listenList(uid).contains("清晨的第一杯茶");
            }
        });
    }
}
