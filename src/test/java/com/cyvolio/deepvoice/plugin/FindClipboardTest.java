package com.cyvolio.deepvoice.plugin;

import android.app.Dialog;

import com.cyvolio.deepvoice.ListScreens;
import com.cyvolio.deepvoice.MainActivity;
import com.cyvolio.deepvoice.R;
import com.cyvolio.deepvoice.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static com.cyvolio.deepvoice.ListScreens.TAB_CLOCK_STEP_MS;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 4: a copied link shows the clipboard-links dialog and the bubble; a guest taps it, logs in, and it is added. */
@RunWith(RobolectricTestRunner.class)
public class FindClipboardTest {

    @Test
    public void aCopiedLinkGoesToTheListenListFromTheBubble() throws Exception {
        ActivityController<MainActivity> home = ListScreens.startHome(TAB_CLOCK_STEP_MS);
        ListScreens.copyLinkAndComeBack(home, "看看这篇 http://mp.stub.example/s/1");
        TestHost.moveClock(100);
        Dialog links = ShadowDialog.getLatestDialog();
        assertTrue(links.isShowing());
        assertTrue(TestHost.screenText(links.getWindow().getDecorView()).contains("http://mp.stub.example/s/1"));
        links.findViewById(R.id.dlg_left_btn).performClick();
        assertFalse(links.isShowing());

        ListScreens.bubble("点击添加至听单： 清晨的第一杯茶").performClick();
        final long uid = ListScreens.weChatLogin("clipboard-code", TAB_CLOCK_STEP_MS);
        ListScreens.bubble("清晨的第一杯茶").performClick();
        TestHost.waitWithClock("on the listen list", 15000, TAB_CLOCK_STEP_MS, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return ListScreens.listenList(uid).contains("清晨的第一杯茶");
            }
        });
    }
}
