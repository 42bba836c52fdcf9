/*
 * Runs Mine's screens as a logged-in user: setUp starts a guest server, logs in by WeChat from
 * Mine and waits for a zero balance. The recharge test fakes WeChat's API with a proxy that
 * records pay requests, marks the order paid on the stub server and checks the new balance. Other
 * tests replay and clear play history, add and remove an interest label, switch the blank-line
 * mode and clear the cache in settings, and call the web page's script bridge directly as the page
 * would.
 */
package com.cyvolio.deepvoice;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvolio.deepvoice.config.DeepVoiceConfig;
import com.cyvolio.deepvoice.event.GotoPlayerFragmentEvent;
import com.cyvolio.deepvoice.plugin.FindFragment;
import com.cyvolio.deepvoice.stub.StubServer;
import com.cyvolio.deepvoice.ui.PlayerHistoryActivity;
import com.cyvolio.deepvoice.ui.label.UserLabelActivity;
import com.cyvolio.deepvoice.ui.mine.MineActivity;
import com.cyvolio.deepvoice.ui.play.PlayerHistoryManager;
import com.cyvolio.deepvoice.ui.play.PlayerNewActivity;
import com.cyvolio.deepvoice.ui.recharge.RechargeActivity;
import com.cyvolio.deepvoice.webview.WebJSInterface;
import com.cyvolio.deepvoice.wxapi.WXBiz;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;

import static com.cyvolio.deepvoice.ListScreens.http;
import static com.cyvolio.deepvoice.ListScreens.waitFor;
import static com.cyvolio.deepvoice.ListScreens.waitText;
import static com.cyvolio.deepvoice.TestHost.viewWithText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Mine (balance, recharge, play history, labels, settings) and the web page host. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {
    /**
     * Base of the user query the recharge test reads the server's balance from.
     */
    private static final String SPEECHAPP_HOST = "http://api.speechapp.example/v1";
    /**
     * Kept so the recharge test can mark its order paid.
     */
    private StubServer server;
    private MainActivity main;
    private MineActivity mine;
    private long uid;

    @Before
    public void setUp() {
        server = LaunchLoginTest.setUpGuest();
        main = LaunchLoginTest.startHome("每天走路一万步真的必要吗");
        mine = LaunchLoginTest.openMine(main);
        // nanoTime keeps the login code distinct for every test.
        LaunchLoginTest.loginByWeChat(mine, "mine-" + System.nanoTime());
        // Read after login so the server queries below use this user's id.
        uid = DeepVoiceConfig.userInfo.id;
        waitText(mine, "0.00书叶");
    }

    /** A row of one of Mine's cell lists (rows and dividers alternate). */
    static View cell(Activity a, int list, int index) {
        // index * 2 skips the dividers; e.g. index 1 reads child 2.
        return ((ViewGroup) a.findViewById(list)).getChildAt(index * 2);
    }

    @Test
    public void rechargeOrdersTheChosenGoodsAndTheUnpaidOrderLeavesTheBalance() {
        // the WeChat app's part: it takes the pay request
        final List<Object> sent = new ArrayList<Object>();
        // A dynamic proxy implements IWXAPI: sendReq arguments are recorded, boolean methods
        // answer true and every other method returns null.
        WXBiz.api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class[]{IWXAPI.class},
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] args) {
                        if (m.getName().equals("sendReq")) {
                            sent.add(args[0]);
                        }
                        return m.getReturnType() == boolean.class ? Boolean.TRUE : null;
                    }
                });
        cell(mine, R.id.func2, 0).performClick();
        final RechargeActivity recharge = TestHost.followStartedActivity(mine, RechargeActivity.class);
        waitText(recharge, "300书叶");
        waitFor("balance 0.00", new Callable<Boolean>() {
            public Boolean call() {
                return "0.00".equals(((TextView) recharge.findViewById(R.id.tv_balance)).getText().toString());
            }
        });
        // With no amount chosen, recharging only shows a toast.
        recharge.findViewById(R.id.btn_recharge).performClick();
        TestHost.settle(50);
        assertEquals("请选择金额", ShadowToast.getTextOfLatestToast());

        GridView grid = (GridView) recharge.findViewById(R.id.gridview_recharge);
        // Chooses the second goods in the grid before recharging again.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        recharge.findViewById(R.id.btn_recharge).performClick();
        waitFor("the pay request", new Callable<Boolean>() {
            public Boolean call() {
                return !sent.isEmpty();
            }
        });
        // The first recorded request is the pay request.
        PayReq pay = (PayReq) sent.get(0);
        assertEquals("wx_stub_app", pay.appId);
        assertEquals("Sign=WXPay", pay.packageValue);

        // billing answers unpaid: the server's balance stays 0 and the order is still open
        assertTrue(http("GET", SPEECHAPP_HOST + "/user?user_id=" + uid).contains("\"balance\":0.0"));
        // The prepay id is the order id behind a prefix, e.g. prepay_42 gives 42; marking that
        // order paid must succeed.
        assertTrue(server.markOrderPaid(pay.prepayId.substring("prepay_".length())));
        // A freshly opened Mine reads the balance again and shows it credited.
        waitText(LaunchLoginTest.openMine(main), "30.00书叶");
    }

    @Test
    public void playHistoryPlaysAnEntryAgainAndClears() {
        // Playing the Find feed's first row is what puts an entry in this user's history.
        ListScreens.rowAt(ListScreens.pullList(ListScreens.tab(main, FindFragment.class)), 0).performClick();
        ListScreens.confirmPlayAndExpectPlayer();
        waitFor("the history entry", new Callable<Boolean>() {
            public Boolean call() {
                return PlayerHistoryManager.getInstance().getPlayerHistory(uid).size() == 1;
            }
        });
        cell(mine, R.id.func1, 0).performClick();
        PlayerHistoryActivity history = TestHost.followStartedActivity(mine, PlayerHistoryActivity.class);
        waitText(history, "每天走路一万步真的必要吗");
        ListView list = (ListView) history.findViewById(R.id.ls_playerhistory);
        // Tapping the entry asks for the player with that article alone as current.
        list.performItemClick(list.getChildAt(0), 0, 0);
        TestHost.followStartedActivity(history, PlayerNewActivity.class);
        assertEquals(">每天走路一万步真的必要吗|", ListScreens.queue());

        // The right-hand title button clears the history; the empty tip then replaces the list.
        history.findViewById(R.id.layout_right_tv).performClick();
        assertEquals(View.VISIBLE, history.findViewById(R.id.tv_nohistory_tips).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        assertTrue(PlayerHistoryManager.getInstance().getPlayerHistory(uid).isEmpty());
    }

    @Test
    public void interestLabelsAreAddedAndRemoved() {
        // The second cell of func1 opens the labels screen.
        cell(mine, R.id.func1, 1).performClick();
        final UserLabelActivity labels = TestHost.followStartedActivity(mine, UserLabelActivity.class);
        waitText(labels, "科技");
        final GridView mineGrid = (GridView) labels.findViewById(R.id.gridview_mylabel);
        final GridView others = (GridView) labels.findViewById(R.id.grid_unselectedlabel);
        // The user's own-label section stays hidden while the user has no labels.
        waitFor("no labels of the user's", new Callable<Boolean>() {
            public Boolean call() {
                return labels.findViewById(R.id.layout_userlabel).getVisibility() == View.GONE;
            }
        });

        viewWithText(others, "科技").performClick();
        final String added = ListScreens.BACKEND_HOST + "/user/label/added?page=1&page_size=30&user_id=" + uid;
        // Waits for all three at once: the server holds the label, it moved into the user's grid
        // and it left the others.
        waitFor("the label on the server", new Callable<Boolean>() {
            public Boolean call() {
                return http("GET", added).contains("科技") && viewWithText(mineGrid, "科技") != null
                        && viewWithText(others, "科技") == null;
            }
        });
        assertEquals(View.VISIBLE, labels.findViewById(R.id.layout_userlabel).getVisibility());

        ((View) viewWithText(mineGrid, "科技").getParent()).findViewById(R.id.img_removelabel).performClick();
        waitFor("the label removed on the server", new Callable<Boolean>() {
            public Boolean call() {
                return !http("GET", added).contains("科技")
                        && labels.findViewById(R.id.layout_userlabel).getVisibility() == View.GONE;
            }
        });
        // The label's return to the other grid is waited for on its own.
        waitFor("the label back among the others", new Callable<Boolean>() {
            public Boolean call() {
                return viewWithText(others, "科技") != null;
            }
        });
    }

    @Test
    public void settingsBlankLineModeClearCacheAndLegalPage() throws Exception {
        // 3000 bytes in the external cache make the shown size end in KB before clearing.
        File junk = new File(mine.getExternalCacheDir(), "junk.bin");
        FileOutputStream out = new FileOutputStream(junk);
        out.write(new byte[3000]);
        out.close();
        mine.findViewById(R.id.settings).performClick();
        final SettingsActivity settings = TestHost.followStartedActivity(mine, SettingsActivity.class);
        final TextView size = (TextView) settings.findViewById(R.id.clear_cache).findViewById(R.id.tableItemNotice);
        waitFor("the cache size", new Callable<Boolean>() {
            public Boolean call() {
                return size.getText().toString().endsWith("KB");
            }
        });

        // the blank-line mode the text split reads
        settings.findViewById(R.id.space_line).performClick();
        TestHost.settle(100);
        // The mode choice dialog is the settings screen's first fragment.
        DialogFragment choice = (DialogFragment) settings.getSupportFragmentManager().getFragments().get(0);
        ListView modes = (ListView) choice.getDialog().findViewById(R.id.choice_list);
        // Position 1 picks the mode stored as index 1.
        modes.performItemClick(modes.getChildAt(1), 1, 1);
        assertEquals(1, DeepVoiceConfig.getSelectBlankPos());
        assertTrue(ListScreens.screen(settings).contains("删除所有空行"));

        settings.findViewById(R.id.clear_cache).performClick();
        // Clearing deletes the file and shows 0B right away, with no wait.
        assertFalse(junk.exists());
        assertEquals("0B", size.getText().toString());

        settings.findViewById(R.id.law_declare).performClick();
        MyPublishActivity legal = TestHost.followStartedActivity(settings, MyPublishActivity.class);
        assertEquals("法律声明", ((TextView) legal.findViewById(R.id.title)).getText().toString());
        assertEquals("http://legal.example/#agreement", shadowOf((WebView) legal.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /** What the page hands on for the player when it asks to download and play an article. */
    public static class Handoff {
        public GotoPlayerFragmentEvent event;

        /**
         * EventBus finds this method by its onEventMainThread name and calls it on the main
         * thread.
         */
        public void onEventMainThread(GotoPlayerFragmentEvent e) {
            event = e;
        }
    }

    @Test
    public void publishPageLoadsAndItsScriptBridgeDoesWhatThePageAsks() throws Exception {
        mine.findViewById(R.id.start_column).performClick();
        // The intent is only read, not started; its URL extra is the apply page.
        assertEquals("http://reader-app.example/#apply", shadowOf(mine).getNextStartedActivity().getStringExtra(MyPublishActivity.URL_KEY));
        cell(mine, R.id.func0, 1).performClick();
        MyPublishActivity page = TestHost.followStartedActivity(mine, MyPublishActivity.class);
        assertEquals("书摘录入", ((TextView) page.findViewById(R.id.title)).getText().toString());
        WebView web = (WebView) page.findViewById(R.id.webView);
        // The page URL ends with the logged-in user's id.
        assertEquals("http://reader-app.example/#tool/" + uid, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // the page's own host stays in the bridge's view; a link to another site opens in the browser
        WebViewClient client = shadowOf(web).getWebViewClient();
        // false lets the WebView load same-host links itself; true keeps the link from it, and the
        // app starts a view intent for it instead.
        assertFalse(client.shouldOverrideUrlLoading(web, "http://reader-app.example/#column"));
        assertTrue(client.shouldOverrideUrlLoading(web, "http://news.example/a.html"));
        assertEquals("http://news.example/a.html", shadowOf(page).getNextStartedActivity().getDataString());
        // the page's part: its script calls the bridge
        WebJSInterface js = (WebJSInterface) shadowOf(web).getJavascriptInterface("mobileClient");

        String text = "http://service.api.example/v1/article/text/12.txt";
        // Playing from the script brings up the same play prompt as the lists do.
        js.playArticle("喝水这件小事", text, "2024-05-01 08:00:00", "", "林晓", "h12", "12", 0, 0, true);
        TestHost.settle(100);
        ListScreens.confirmPlayAndExpectPlayer();
        assertEquals(">喝水这件小事|", ListScreens.queue());

        js.gotoPlayer();
        TestHost.settle(100);
        PlayerNewActivity player = TestHost.followStartedActivity(page, PlayerNewActivity.class);
        // The author line appears once the player is laid out, with the clock stepped 50 ms a
        // round.
        TestHost.waitText(player.getWindow().getDecorView(), "文/林晓", 50);

        final Handoff handoff = new Handoff();
        // Registered before the click so the event posted after the download is caught.
        EventBus.getDefault().register(handoff);
        js.onItemClick("喝水这件小事", text);
        waitFor("the downloaded article handed to the player", new Callable<Boolean>() {
            public Boolean call() {
                return handoff.event != null;
            }
        });
        EventBus.getDefault().unregister(handoff);
        assertEquals("喝水这件小事", handoff.event.extName);
        // The saved file must hold exactly the text the server serves at that URL.
        assertEquals(http("GET", text), new String(Files.readAllBytes(new File(handoff.event.filePath).toPath()), "UTF-8"));

        js.back();
        TestHost.settle(50);
        // back() finishes the page screen.
        assertTrue(page.isFinishing());

        // turned, the page screen holds the one page it had
        MyPublishActivity turned = Robolectric.buildActivity(MyPublishActivity.class, page.getIntent()).setup().recreate().get();
        assertEquals(1, ((ViewGroup) turned.findViewById(R.id.content)).getChildCount());
        assertEquals("http://reader-app.example/#tool/" + uid, shadowOf((WebView) turned.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
