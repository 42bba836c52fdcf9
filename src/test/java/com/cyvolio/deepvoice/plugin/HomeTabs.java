package com.cyvolio.deepvoice.plugin;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvolio.deepvoice.MainActivity;
import com.cyvolio.deepvoice.R;
import com.cyvolio.deepvoice.TestHost;
import com.cyvolio.deepvoice.config.DeepVoiceConfig;
import com.cyvolio.deepvoice.mediaPlayer.PlayListManager;
import com.cyvolio.deepvoice.pulltorefresh.PullToRefreshListView;
import com.cyvolio.deepvoice.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/** What the home-tab tests share: start the home screen, find its tabs' lists, pull, tap, log in, ask the server. */
class HomeTabs {
    static final String H2 = "http://api.backend.example/v1";

    /** MainActivity from launch, with the Find feed's first page shown. */
    static ActivityController<MainActivity> startHome() {
        TestHost.setUpHost();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        waitText(c.get().getWindow().getDecorView(), "每天走路一万步真的必要吗");
        while (shadowOf(c.get()).getNextStartedActivity() != null) {
            // what the home screen started on its own
        }
        return c;
    }

    static <T extends Fragment> T tab(MainActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type);
    }

    static PullToRefreshListView pullList(Fragment f) {
        return (PullToRefreshListView) f.getView().findViewById(R.id.pullListView);
    }

    /** Waits while the app's clock runs on with real time, so its delayed work runs as on a device. */
    static void waitFor(String what, final Callable<Boolean> condition) {
        TestHost.waitUntil(what, 15000, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
                return condition.call();
            }
        });
    }

    static void pass(long ms) {
        for (long t = 0; t < ms; t += 20) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }

    static void waitText(final View root, final String text) {
        waitFor(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestHost.screenText(root).contains(text);
            }
        });
    }

    static void waitRows(final PullToRefreshListView list, final int n) {
        waitFor(n + " rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(list) == n;
            }
        });
    }

    /** A pull down (toEnd false) from the list's top or a pull up (toEnd true) from its bottom. */
    static void pull(PullToRefreshListView pull, boolean toEnd) {
        ListView list = pull.getRefreshableView();
        list.setSelection(toEnd ? list.getCount() - 1 : 0);
        pass(300);
        float from = toEnd ? 250 : 20;
        float to = toEnd ? 20 : 250;
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, to, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, to, 0));
    }

    /** The list's row at this position (headers not counted), scrolled into sight. */
    static View row(PullToRefreshListView pull, int position) {
        ListView list = pull.getRefreshableView();
        int p = position + list.getHeaderViewsCount();
        list.setSelection(p);
        pass(100);
        return list.getChildAt(p - list.getFirstVisiblePosition());
    }

    static int rows(PullToRefreshListView pull) {
        ListView list = pull.getRefreshableView();
        return list.getCount() - list.getHeaderViewsCount();
    }

    /** The view under root whose text is exactly text. */
    static View viewWithText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = viewWithText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** The clipboard bubble's text view, once the bubble (a window of its own) shows this text. */
    static View bubble(final String text) {
        final View[] found = new View[1];
        waitFor("bubble " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Object wm = RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
                for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
                    if (TestHost.screenText(v).contains(text)) {
                        found[0] = v.findViewById(R.id.popwindow);
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    /** The user copies a link in another app and comes back; the first two returns show the hint instead. */
    static void copyLinkAndComeBack(ActivityController<MainActivity> home, String link) {
        home.pause().resume().pause();
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("link", link));
        home.resume();
    }

    /** The title of the article the player was handed to play now, or null. */
    static String playerArticle() {
        PlayListManager m = PlayListManager.getInstance();
        return m.getItem(m.getCurrentPlayIndex()) == null ? null : m.getItem(m.getCurrentPlayIndex()).getSelectedForm().title;
    }

    /** The open login dialog's WeChat button, then WeChat answers with this code; returns the user id. */
    static long weChatLogin(String code) {
        Dialog login = ShadowDialog.getLatestDialog();
        login.findViewById(R.id.wx_login).performClick();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = code;
        Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(resp);
        waitFor("login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DeepVoiceConfig.userInfo != null;
            }
        });
        return DeepVoiceConfig.userInfo.id;
    }

    /** The server's answer to a request, read as the test's own client. */
    static String ask(String method, String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        InputStream in = c.getInputStream();
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }

    static String listenList(long userId) throws Exception {
        return ask("GET", H2 + "/selected/list/id?user_id=" + userId + "&page=1&page_size=50");
    }
}
