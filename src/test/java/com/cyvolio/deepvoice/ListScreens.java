package com.cyvolio.deepvoice;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cyvolio.deepvoice.config.DeepVoiceConfig;
import com.cyvolio.deepvoice.mediaPlayer.PlayListManager;
import com.cyvolio.deepvoice.pulltorefresh.PullToRefreshListView;
import com.cyvolio.deepvoice.ui.play.PlayerNewActivity;
import com.cyvolio.deepvoice.utils.LoginUtil;
import com.cyvolio.deepvoice.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the account, listen-list and add-link tests: start, log in, find rows, ask the server. */
class ListScreens {
    static final String H1 = "http://service.api.example/v1";
    static final String H2 = "http://api.backend.example/v1";
    private static int codes;

    static MainActivity startHome() {
        TestHost.setUpHost();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitText(main, "每天走路一万步真的必要吗");
        return main;
    }

    /** The app's login dialog → WeChat; WeChat's part: its answer with a new auth code (a new user). */
    static long login(Activity from) {
        final long before = DeepVoiceConfig.userInfo == null ? -1 : DeepVoiceConfig.userInfo.id;
        LoginUtil.login(from);
        ShadowDialog.getLatestDialog().findViewById(R.id.wx_login).performClick();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = "p7b-code-" + (++codes) + "-" + System.nanoTime();
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(resp);
        waitFor("login", new Callable<Boolean>() {
            public Boolean call() {
                return DeepVoiceConfig.isLogin && DeepVoiceConfig.userInfo.id != before;
            }
        });
        return DeepVoiceConfig.userInfo.id;
    }

    static void waitFor(String what, Callable<Boolean> condition) {
        TestHost.waitUntil(what, 15000, condition);
    }

    static void waitText(final Activity activity, final String text) {
        try {
            waitFor("\"" + text + "\"", new Callable<Boolean>() {
                public Boolean call() {
                    return screen(activity).contains(text);
                }
            });
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + " on " + activity.getClass().getSimpleName() + ":\n" + screen(activity));
        }
    }

    static void toast(final String text) {
        waitFor("toast " + text, new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    static String screen(Activity activity) {
        return TestHost.screenText(activity.getWindow().getDecorView());
    }

    /** The shown view with this id (ids repeat in header, empty and error views). */
    static View shown(View root, int id) {
        if (root.getId() == id && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = shown(((ViewGroup) root).getChildAt(i), id);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    static ListView list(Activity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.pullListView)).getRefreshableView();
    }

    /** The list's row showing this text. */
    static View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (TestHost.screenText(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row with " + text);
    }

    /** A finger drag on a pull-to-refresh list: up (load more) or down (refresh); release or hold. */
    static void drag(PullToRefreshListView pull, boolean up, boolean release) {
        ListView list = pull.getRefreshableView();
        list.setSelection(up ? list.getCount() - 1 : 0);
        TestHost.settle(100);
        float x = pull.getWidth() / 2f, y = pull.getHeight() / 2f, to = up ? y - 300 : y + 300;
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 6; i++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, MotionEvent.ACTION_MOVE, x, y + (to - y) * i / 6, 0));
        }
        if (release) {
            pull.dispatchTouchEvent(MotionEvent.obtain(0, 80, MotionEvent.ACTION_UP, x, to, 0));
        }
    }

    /** Waits until the app asks for this screen (maybe after a request), then starts it. */
    static <T extends Activity> T awaitStarted(final Class<T> screen) {
        final Intent[] found = new Intent[1];
        waitFor(screen.getSimpleName() + " started", new Callable<Boolean>() {
            public Boolean call() {
                Intent it;
                while (found[0] == null && (it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                    found[0] = it.getComponent() != null && it.getComponent().getClassName().equals(screen.getName()) ? it : null;
                }
                return found[0] != null;
            }
        });
        return Robolectric.buildActivity(screen, found[0]).setup().get();
    }

    /** The first-play prompt answered "马上听", then checks the player screen was asked for. */
    static void confirmPlayAndExpectPlayer() {
        waitFor("the play prompt", new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && findText(d.getWindow().getDecorView(), "马上听") != null;
            }
        });
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "马上听").performClick();
        TestHost.settle(200);
        Intent intent;
        String started = "";
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            started += intent.getComponent() == null ? "" : intent.getComponent().getClassName() + " ";
        }
        assertTrue(started, started.contains(PlayerNewActivity.class.getName()));
    }

    /** The titles the player's queue holds, and the one it plays. */
    static String queue() {
        StringBuilder sb = new StringBuilder();
        PlayListManager m = PlayListManager.getInstance();
        for (int i = 0; i < m.size(); i++) {
            sb.append(i == m.getCurrentPlayIndex() ? ">" : "").append(m.getItem(i).getSelectedForm().title).append('|');
        }
        return sb.toString();
    }

    /** The drawable resource an image view shows. */
    static int icon(View image) {
        return shadowOf(((android.widget.ImageView) image).getDrawable()).getCreatedFromResId();
    }

    static View findText(View root, String text) {
        if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = findText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** What the server answers, through its own API (the JVM's proxy is the server). */
    static String http(String method, String url) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestMethod(method);
            return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The user's listen list as the server holds it. */
    static String listenList(long uid) {
        return http("GET", H2 + "/selected/list/id?user_id=" + uid + "&page=1&page_size=50");
    }

    /** The accounts the user follows, as the server holds them. */
    static String follows(long uid) {
        return http("GET", H2 + "/weixin/subscription/follow/list?user_id=" + uid + "&page=1&page_size=50");
    }
}
