/*
 * Covers the main screen's start and its login paths: WeChat login through a simulated WeChat
 * answer, auto-login at a later start, phone login with the stub server's SMS code, logout, the
 * launch-permission dialogs and the back key. Every test begins as a guest because setUp clears
 * the static login state. A "next start" is imitated by clearing that state again and building a
 * fresh MainActivity while the saved preferences remain. The static helpers chain together:
 * startHome, then openMine, then loginByWeChat.
 */
package com.cyvolio.deepvoice;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.cyvolio.deepvoice.bean.UserInfo;
import com.cyvolio.deepvoice.config.DeepVoiceConfig;
import com.cyvolio.deepvoice.dialog.LoginDialog;
import com.cyvolio.deepvoice.stub.StubServer;
import com.cyvolio.deepvoice.ui.mine.MineActivity;
import com.cyvolio.deepvoice.wxapi.WXBiz;
import com.cyvolio.deepvoice.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static com.cyvolio.deepvoice.ListScreens.icon;
import static com.cyvolio.deepvoice.ListScreens.waitFor;
import static com.cyvolio.deepvoice.ListScreens.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Auto-login with the saved cookie, WeChat and phone login, logout; the
 * launch-permission dialog and back twice to exit.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchLoginTest {
    /**
     * Set before every test; used to read the sent SMS code and to restore the proxy afterwards.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = setUpGuest();
    }

    /** The host set up, and the process begins logged out. */
    static StubServer setUpGuest() {
        StubServer server = TestHost.setUpHost();
        // isLogin and userInfo are static, so they would otherwise keep whatever an earlier test
        // in the same JVM left behind.
        DeepVoiceConfig.isLogin = false;
        DeepVoiceConfig.userInfo = null;
        return server;
    }

    /** The home screen as the app starts it, once it shows the given text. */
    static MainActivity startHome(String until) {
        // get() hands back the activity once the launch helper has seen the text.
        return ListScreens.launchHome(until, 0).get();
    }

    static MineActivity openMine(MainActivity main) {
        // The avatar starts MineActivity, and followStartedActivity returns the instance that was
        // started.
        main.findViewById(R.id.head_img).performClick();
        return TestHost.followStartedActivity(main, MineActivity.class);
    }

    /** Mine → avatar → login dialog → WeChat; WeChat's part: its answer with the auth code. */
    static void loginByWeChat(MineActivity mine, String code) {
        mine.findViewById(R.id.login_img).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.wx_login).performClick();
        // Choosing WeChat closes the login dialog before any answer arrives.
        assertFalse(dialog.isShowing());
        // WXEntryActivity is built directly, as WeChat would start it, and receives a success
        // response (errCode 0) carrying the auth code.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = code;
        entry.onResp(resp);
        // The entry screen finishes once it has handed the code on.
        assertTrue(entry.isFinishing());
        waitText(mine, "微信用户");
    }

    @Test
    public void weChatLoginThenAutoLoginWithTheSavedCookieAtTheNextStart() {
        MainActivity main = startHome("您还没有登录哦~");
        assertEquals(R.drawable.login_user, icon(main.findViewById(R.id.head_img)));
        MineActivity mine = openMine(main);
        loginByWeChat(mine, "wx-code-1");
        // The id is read after login; the name shown is 微信用户 followed by this id, with a balance
        // of 0.00.
        final long id = DeepVoiceConfig.userInfo.id;
        waitText(mine, "微信用户" + id);
        waitText(mine, "0.00书叶");

        // the next start: the process begins logged out, and the saved session cookie logs the user in
        DeepVoiceConfig.isLogin = false;
        // Only the static state is cleared; the saved cookie in preferences is left in place,
        // which is the state a new process starts from.
        DeepVoiceConfig.userInfo = null;
        final MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Auto-login must bring the same user id, a non-guest avatar and the user's feed, with the
        // guest notice gone.
        waitFor("auto-login, the avatar and the feeds for the user", new Callable<Boolean>() {
            public Boolean call() {
                String text = ListScreens.screen(next);
                return DeepVoiceConfig.isLogin && DeepVoiceConfig.userInfo.id == id
                        && icon(next.findViewById(R.id.head_img)) != R.drawable.login_user
                        && text.contains("每天走路一万步真的必要吗") && !text.contains("您还没有登录哦~");
            }
        });
    }

    @Test
    public void phoneLoginRefusesAWrongCodeAndAcceptsTheSmsCode() {
        MineActivity mine = openMine(startHome("您还没有登录哦~"));
        mine.findViewById(R.id.login_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.mobile_login).performClick();
        PhoneLoginActivity phone = TestHost.followStartedActivity(mine, PhoneLoginActivity.class);

        String number = "13800001234";
        ((TextView) phone.findViewById(R.id.et_phoneNumber)).setText(number);
        TextView send = (TextView) phone.findViewById(R.id.vertifycode);
        send.performClick();
        // The send button shows a 60-second countdown and stays disabled during it.
        waitText(phone, "60秒");
        assertFalse(send.isEnabled());
        // The real code is read from the stub server. The wrong code typed next is 000000, or
        // 111111 when the real code is 000000, so it always differs.
        String code = server.lastSmsCode(number);

        ((TextView) phone.findViewById(R.id.et_vertifyCode)).setText(code.equals("000000") ? "111111" : "000000");
        phone.findViewById(R.id.login_layout).performClick();
        waitFor("the refusal", new Callable<Boolean>() {
            public Boolean call() {
                return "登录失败，请检查验证码！".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // After the refusal, the user is not logged in and the phone screen stays open.
        assertFalse(DeepVoiceConfig.isLogin || phone.isFinishing());

        ((TextView) phone.findViewById(R.id.et_vertifyCode)).setText(code);
        phone.findViewById(R.id.login_layout).performClick();
        // The new user's name is 用户 plus the last four digits of the number, here 1234.
        waitText(mine, "用户1234");
        assertTrue(phone.isFinishing());
        assertEquals(number, DeepVoiceConfig.userInfo.mobile);
        waitText(mine, "0.00书叶");

        // the countdown gives the button back after 60 seconds
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        // Idling 61 seconds runs past the 60-second countdown, after which the button text and its
        // enabled state come back.
        assertEquals("发验证码", send.getText().toString());
        assertTrue(send.isEnabled());
    }

    @Test
    public void loginDialogTakesATitleAndWeChatEntryTakesANewIntentAfterARestart() {
        // a restarted process: WXBiz not made yet when WeChat delivers its answer twice
        IWXAPI api = WXBiz.api;
        // WXBiz.api is cleared to imitate a restarted process and restored in finally, so later
        // tests keep it even if the build throws.
        WXBiz.api = null;
        WXEntryActivity entry;
        try {
            // After setup, an empty Intent is delivered through newIntent as the second answer.
            entry = Robolectric.buildActivity(WXEntryActivity.class).setup().newIntent(new Intent()).get();
        } finally {
            WXBiz.api = api;
        }
        // The entry activity serves as the dialog's context.
        LoginDialog dialog = new LoginDialog(entry);
        dialog.setTitle("请先登录");
        // A one-element array lets the anonymous listener count calls.
        final int[] bottomClicks = {0};
        dialog.setBottomBtnListener(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int which) {
                bottomClicks[0]++;
            }
        });
        dialog.show();
        assertTrue(TestHost.screenText(dialog.getWindow().getDecorView()).contains("请先登录"));
        dialog.findViewById(R.id.login_bottom_btn).performClick();
        assertEquals(1, bottomClicks[0]);
    }

    @Test
    public void loginRequestsFailingOnTheNetworkAreReported() throws Exception {
        final int[] netErrs = {0};
        WXBiz.OnUserInfoListener listener = new WXBiz.OnUserInfoListener() {
            public void onUserUpdate(UserInfo info) {
            }

            public void onUserAuth(int code) {
            }

            public void onNetErr() {
                netErrs[0]++;
            }
        };
        // Port 0 takes a free port, which is closed just after the proxy properties point at it.
        // Requests sent through the proxy then find nothing listening.
        ServerSocket gone = new ServerSocket(0);
        System.setProperty("http.proxyPort", String.valueOf(gone.getLocalPort()));
        System.setProperty("https.proxyPort", String.valueOf(gone.getLocalPort()));
        gone.close();
        try {
            // The counter is cumulative: the SMS login must report exactly one network error, and
            // the WeChat exchange must bring it to two.
            WXBiz.getInstance().loginBySms("13800001234", "123456", listener);
            waitFor("the SMS login's failure", new Callable<Boolean>() {
                public Boolean call() {
                    return netErrs[0] == 1;
                }
            });
            WXBiz.getInstance().loginByAuth(listener);
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.code = "wx-code-3";
            // errCode stays at its default of 0, the same success code loginByWeChat sends, so the
            // code exchange is attempted and fails on the network.
            Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(resp);
            waitFor("the WeChat code exchange's failure", new Callable<Boolean>() {
                public Boolean call() {
                    return netErrs[0] == 2;
                }
            });
        } finally {
            // Points the proxy back at the stub server, even when a wait fails.
            server.useAsProxy();
        }
    }

    @Test
    public void logoutEmptiesTheSessionSoTheNextStartIsAGuest() {
        MainActivity main = startHome("您还没有登录哦~");
        MineActivity mine = openMine(main);
        loginByWeChat(mine, "wx-code-2");
        mine.findViewById(R.id.settings).performClick();
        SettingsActivity settings = TestHost.followStartedActivity(mine, SettingsActivity.class);
        settings.findViewById(R.id.logout).performClick();
        // Gives the quit dialog fragment time to be added before it is looked up.
        TestHost.settle(100);
        // Assumes the quit dialog is the first fragment the settings screen holds.
        DialogFragment quit = (DialogFragment) settings.getSupportFragmentManager().getFragments().get(0);
        TextView yes = (TextView) quit.getDialog().findViewById(R.id.button1);
        assertEquals("是", yes.getText().toString());
        yes.performClick();
        // Confirming logout closes settings and clears the login. The mine and main screens then
        // switch to their guest text and icon.
        assertTrue(settings.isFinishing());
        assertFalse(DeepVoiceConfig.isLogin);
        waitText(mine, "点击立即登录");
        waitText(main, "您还没有登录哦~");
        assertEquals(R.drawable.login_user, icon(main.findViewById(R.id.head_img)));

        // the next start stays a guest: no cookie is left to log in with
        assertEquals("", android.preference.PreferenceManager.getDefaultSharedPreferences(main).getString("Cookie", null));
        // A fresh start follows, and after the wait the app is still not logged in.
        startHome("您还没有登录哦~");
        TestHost.settle(500);
        assertFalse(DeepVoiceConfig.isLogin);
    }

    @Test
    public void launchPermissionsAreAskedThenExplainedThenSentToSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // The result calls below reuse this request code, and all three requested permissions are
        // answered together.
        assertEquals(80000, asked.requestCode);
        String[] perms = asked.requestedPermissions;
        assertEquals(3, perms.length);
        // No dialog appears until the permission result comes back.
        assertNull(ShadowDialog.getLatestDialog());

        // denied, and the system may still ask: the dialog explains, then asks again
        for (String p : perms) {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(p, true);
        }
        // -1 is PackageManager.PERMISSION_DENIED for each of the three permissions, and the
        // rationale flag set just above is true.
        main.onRequestPermissionsResult(80000, perms, new int[]{-1, -1, -1});
        Dialog explain = ShadowDialog.getLatestDialog();
        assertTrue(explain.isShowing());
        // The explanation lists two items and offers no cancel button.
        assertTrue(explain.findViewById(R.id.dlg_item_1).isShown() && explain.findViewById(R.id.dlg_item_2).isShown());
        assertFalse(explain.findViewById(R.id.dlg_cancel_btn).isShown());
        explain.findViewById(R.id.dlg_confirm_btn).performClick();
        assertFalse(explain.isShowing());
        // Confirming sends a new permission request, which replaces the first one.
        assertTrue(shadowOf(main).getLastRequestedPermission() != asked);

        // denied for good: the dialog sends the user to the app's settings page
        for (String p : perms) {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(p, false);
        }
        // With the rationale now false, the same denial gets the dialog that leads to settings.
        main.onRequestPermissionsResult(80000, perms, new int[]{-1, -1, -1});
        Dialog settings = ShadowDialog.getLatestDialog();
        TextView go = (TextView) settings.findViewById(R.id.dlg_confirm_btn);
        assertEquals("去设置", go.getText().toString());
        go.performClick();
        // The started intent is the standard app-details settings action for this package.
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", page.getAction());
        assertEquals("package:com.cyvolio.deepvoice", page.getDataString());

        // granted: no further dialog
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(perms);
        // 0 is PERMISSION_GRANTED. The latest dialog is still the settings one and is closed, so
        // no new dialog was shown.
        main.onRequestPermissionsResult(80000, perms, new int[]{0, 0, 0});
        assertTrue(ShadowDialog.getLatestDialog() == settings && !settings.isShowing());
        // a later screen that waits on readiness, with everything already held, is told at once
        assertEquals(1, Robolectric.buildActivity(ReadyActivity.class).setup().get().ready);
    }

    /** A screen that starts its work when the launch permissions are ready. */
    public static class ReadyActivity extends com.cyvolio.deepvoice.config.AiActivity {
        /**
         * Counts the calls; the test expects exactly one, made during setup, because every
         * permission is already granted.
         */
        int ready;

        @Override
        public void onRequiredPermissionsForLaunchReady() {
            ready++;
        }
    }

    @Test
    public void backReturnsToTheFindTabThenTwiceExits() {
        MainActivity main = startHome("您还没有登录哦~");
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        main.findViewById(R.id.tab_subscribe).performClick();
        // The subscribe tab turns the pager to page 1.
        assertEquals(1, pager.getCurrentItem());
        main.onBackPressed();
        // The first back only returns to page 0 and does not finish.
        assertEquals(0, pager.getCurrentItem());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        // Lets the toast be posted before it is read.
        TestHost.settle(50);
        assertEquals("再次点击退出应用程序!", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // A second back right after the toast finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
