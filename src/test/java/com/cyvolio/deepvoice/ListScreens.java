/*
 * Gives the app's Robolectric tests shared steps over its real screens: starting the home screen
 * or the splash, logging in through a faked WeChat answer, finding tabs, lists and rows, dragging
 * pull-to-refresh lists, answering the play prompt and reading the player's queue. Waits go
 * through TestHost, some moving the looper clock a fixed step each round so timers fire, others
 * holding it still. Several helpers drain the queue of started activities first, so a later check
 * only sees screens the test itself caused. Server state is read back over plain HTTP, apart from
 * the app's own requests.
 */
package com.cyvolio.deepvoice;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the app's screens: start, log in, find tabs, lists and rows, pull, play, ask the server. */
public class ListScreens {
    /**
     * Base of the service requests the tests send through http(); tests book articles here before
     * opening screens that list them.
     */
    static final String SERVICE_HOST = "http://service.api.example/v1";
    /**
     * Base of the backend's read-back queries (listen list, follows, labels); public so other test
     * classes build URLs on it.
     */
    public static final String BACKEND_HOST = "http://api.backend.example/v1";
    /** The home-tab tests' clock step: their waits move the looper clock on about as fast as real time. */
    public static final long TAB_CLOCK_STEP_MS = 20;
    /**
     * Counts login() calls across the whole test JVM; with the nano time it keeps every generated
     * auth code distinct.
     */
    private static int codes;

    /** The host set up, then MainActivity from launch with the Find feed's first page shown (see launchHome). */
    public static ActivityController<MainActivity> startHome(long clockStepMs) {
        TestHost.setUpHost();
        return launchHome("每天走路一万步真的必要吗", clockStepMs);
    }

    /**
     * Clock held still (step 0); only the activity is returned, so callers of this overload can't
     * pause or recreate it.
     */
    static MainActivity startHome() {
        return startHome(0).get();
    }

    /**
     * MainActivity as the app starts it (the host set up before), once it shows text, the looper clock moved
     * clockStepMs a round meanwhile (0: held still); what it started on its own is passed over.
     */
    static ActivityController<MainActivity> launchHome(String text, long clockStepMs) {
        // setup() takes the activity through create, start, resume and making it visible, so the
        // decor view has been laid out before the wait.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        TestHost.waitText(home.get().getWindow().getDecorView(), text, clockStepMs);
        // Each getNextStartedActivity call removes one intent, so this empty loop drains
        // everything the launch started and later checks only see what the test causes.
        while (shadowOf(home.get()).getNextStartedActivity() != null) {
            // what the home screen started on its own
        }
        return home;
    }

    /** The launcher's splash screen, then the MainActivity it hands over to after its delay. */
    public static MainActivity startFromSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Idling 600 ms of looper time lets the splash's delayed hand-over run; the splash's delay
        // must fit in that window.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        return TestHost.followStartedActivity(splash, MainActivity.class);
    }

    /** The app's login dialog → WeChat; WeChat's part: its answer with a new auth code (a new user). */
    static long login(Activity from) {
        // Opens the app's own login dialog for weChatLogin to drive; e.g. the third call in a run
        // sends a code ending in 3 followed by the current nanos.
        LoginUtil.login(from);
        return weChatLogin("p7b-code-" + (++codes) + "-" + System.nanoTime(), 0);
    }

    /**
     * The open login dialog's WeChat button, then WeChat answers with this code; waits, the looper clock moved
     * clockStepMs a round (0: held still), until that user is logged in, and returns the user's id.
     */
    public static long weChatLogin(String code, long clockStepMs) {
        // Remembers who was logged in, -1 for nobody; the wait below needs a different id, so the
        // code must belong to another user or the wait runs to its 15 s limit.
        final long before = DeepVoiceConfig.userInfo == null ? -1 : DeepVoiceConfig.userInfo.id;
        // The button is looked up in the latest dialog shown, so a login dialog must be open now.
        ShadowDialog.getLatestDialog().findViewById(R.id.wx_login).performClick();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = code;
        // errCode 0 is the WeChat SDK's success code, and the response goes to a real
        // WXEntryActivity as the WeChat app would deliver it.
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(resp);
        TestHost.waitWithClock("login", 15000, clockStepMs, new Callable<Boolean>() {
            public Boolean call() {
                // isLogin is tested first, so userInfo is only read once someone is logged in.
                return DeepVoiceConfig.isLogin && DeepVoiceConfig.userInfo.id != before;
            }
        });
        return DeepVoiceConfig.userInfo.id;
    }

    /**
     * Same 15 s limit as the clock-stepping waits in this class.
     */
    static void waitFor(String what, Callable<Boolean> condition) {
        TestHost.waitUntil(what, 15000, condition);
    }

    static void waitText(Activity activity, String text) {
        TestHost.waitText(activity.getWindow().getDecorView(), text, 0);
    }

    /**
     * Compares the latest toast's whole text; an older toast with this text stops counting once a
     * newer one appears.
     */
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
    static View shown(View root, final int id) {
        // isShown() also needs every ancestor visible, so a hidden header, empty or error view
        // with the same id is passed over.
        return TestHost.firstView(root, new Predicate<View>() {
            public boolean test(View v) {
                return v.getId() == id && v.isShown();
            }
        });
    }

    static ListView list(Activity a) {
        // The inner ListView is the one that holds the rows and header views.
        return ((PullToRefreshListView) a.findViewById(R.id.pullListView)).getRefreshableView();
    }

    /** The list's row showing this text. */
    static View row(ListView list, String text) {
        // Only children laid out now are searched, so the row must be on screen; otherwise the
        // AssertionError below is raised.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (TestHost.screenText(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row with " + text);
    }

    /** The list row that holds this view. */
    public static View rowHolding(View view) {
        // Climbs until the direct child of a ListView; the view must sit inside a ListView or the
        // walk runs off the top.
        while (!(view.getParent() instanceof ListView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /**
     * A slow finger drag from the middle of a pull-to-refresh list, the looper clock held still: up (load more)
     * or down (refresh); release or hold.
     */
    static void drag(PullToRefreshListView pull, boolean up, boolean release) {
        ListView list = pull.getRefreshableView();
        // Jumping to the last or first item puts the list at the edge this pull needs; settle then
        // lets it lay out.
        list.setSelection(up ? list.getCount() - 1 : 0);
        TestHost.settle(100);
        // The finger travels 300 px from the center; e.g. height 800 and up gives y from 400 to
        // 100.
        float x = pull.getWidth() / 2f, y = pull.getHeight() / 2f, to = up ? y - 300 : y + 300;
        // Event times are fixed values from 0 in 10 ms steps, not read from the clock.
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 6; i++) {
            // Six equal steps keep the drag slow; with the example above, step 3 is at y 250.
            pull.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, MotionEvent.ACTION_MOVE, x, y + (to - y) * i / 6, 0));
        }
        // Without the UP the gesture stays held, so a test can look at the list mid-pull.
        if (release) {
            pull.dispatchTouchEvent(MotionEvent.obtain(0, 80, MotionEvent.ACTION_UP, x, to, 0));
        }
    }

    /**
     * A quick pull, the looper clock moved 300 ms first: down (toEnd false) from the list's top or up (toEnd true)
     * from its bottom.
     */
    public static void quickPull(PullToRefreshListView pull, boolean toEnd) {
        ListView list = pull.getRefreshableView();
        list.setSelection(toEnd ? list.getCount() - 1 : 0);
        // Moving the clock lets the jump to the list's edge lay out before the touch.
        TestHost.moveClock(300);
        // A 230 px travel between y 20 and 250: toward the top when toEnd, toward the bottom
        // otherwise.
        float from = toEnd ? 250 : 20;
        float to = toEnd ? 20 : 250;
        // Times come from uptimeMillis, so the gesture is stamped at the moved clock; the whole
        // pull spans 100 ms.
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, to, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, to, 0));
    }

    /** The home screen's tab of this type. */
    public static <T extends Fragment> T tab(MainActivity main, Class<T> type) {
        // The first fragment of the type wins; it must already be in the support fragment manager.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type);
    }

    public static PullToRefreshListView pullList(Fragment f) {
        // The fragment's view must already exist, or getView() gives nothing to search.
        return (PullToRefreshListView) f.getView().findViewById(R.id.pullListView);
    }

    /** The list's row at this position (headers not counted), scrolled into sight. */
    public static View rowAt(PullToRefreshListView pull, int position) {
        ListView list = pull.getRefreshableView();
        // Header views come first in ListView positions; e.g. one header and position 2 give p 3.
        int p = position + list.getHeaderViewsCount();
        list.setSelection(p);
        // Moving the clock lets setSelection's layout pass run before the children are read.
        TestHost.moveClock(100);
        // Child indexes count from the first visible position; with p 3 at the top this reads
        // child 0, and an index outside the laid-out children gives null.
        return list.getChildAt(p - list.getFirstVisiblePosition());
    }

    /** The list's rows, headers not counted. */
    public static int rows(PullToRefreshListView pull) {
        ListView list = pull.getRefreshableView();
        // Footer views, if the list has any, are still counted.
        return list.getCount() - list.getHeaderViewsCount();
    }

    /** Waits, the looper clock moved at the home tabs' step, until the list holds n rows. */
    public static void waitRows(final PullToRefreshListView list, final int n) {
        // Equality, not at-least: more rows than n keep the wait going to its limit.
        TestHost.waitWithClock(n + " rows", 15000, TAB_CLOCK_STEP_MS, new Callable<Boolean>() {
            public Boolean call() {
                return rows(list) == n;
            }
        });
    }

    /** Waits until the app asks for this screen (maybe after a request), then starts it. */
    static <T extends Activity> T awaitStarted(Class<T> screen) {
        // The found intent carries the app's extras into the built activity.
        return Robolectric.buildActivity(screen, startedIntent(screen)).setup().get();
    }

    /** Waits for the app to ask for screen, passing over the other screens it asked for; that intent. */
    static Intent startedIntent(final Class<?> screen) {
        // A one-element array lets the anonymous Callable hand back the intent it finds.
        final Intent[] found = new Intent[1];
        waitFor(screen.getSimpleName() + " started", new Callable<Boolean>() {
            public Boolean call() {
                Intent it;
                // Drains started intents until one names screen's class; intents for other screens
                // are discarded, and once one matches the loop stops, leaving later intents
                // queued.
                while (found[0] == null && (it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                    // An intent without an explicit component never matches.
                    found[0] = it.getComponent() != null && it.getComponent().getClassName().equals(screen.getName()) ? it : null;
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** Taps "马上听" on the play prompt shown last. */
    public static void tapListenNow() {
        // The button is found by its text in the latest dialog's window, so that dialog must be
        // the play prompt.
        TestHost.viewWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "马上听").performClick();
    }

    /** The first-play prompt answered "马上听", then checks the player screen was asked for. */
    static void confirmPlayAndExpectPlayer() {
        waitFor("the play prompt", new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                // The prompt must be showing with its button before tapListenNow searches the
                // latest dialog.
                return d != null && d.isShowing() && TestHost.viewWithText(d.getWindow().getDecorView(), "马上听") != null;
            }
        });
        tapListenNow();
        // settle gives the app time to ask for the player before started screens are read.
        TestHost.settle(200);
        Intent intent;
        String started = "";
        // Collects every started class name, space separated, draining the queue; the assertion
        // message lists them if the player is missing.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            started += intent.getComponent() == null ? "" : intent.getComponent().getClassName() + " ";
        }
        assertTrue(started, started.contains(PlayerNewActivity.class.getName()));
    }

    /** A second tap on an article the user already holds: the player is asked for again, with that article alone. */
    static void tapAgainAndExpectPlayer(View row, final String title) {
        // Emptying the queue first means the assertion below sees only what this tap put in.
        PlayListManager.getInstance().clearPlayList();
        // Drains older intents so startedIntent waits for the one this tap causes.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        row.performClick();
        startedIntent(PlayerNewActivity.class);
        // One entry marked current: the player got this article alone.
        assertEquals(">" + title + "|", queue());
    }

    /** The titles the player's queue holds, and the one it plays. */
    static String queue() {
        StringBuilder sb = new StringBuilder();
        PlayListManager m = PlayListManager.getInstance();
        for (int i = 0; i < m.size(); i++) {
            // Each entry is its title and '|', with '>' before the current one; e.g. two entries
            // with index 1 current give "A|>B|".
            sb.append(i == m.getCurrentPlayIndex() ? ">" : "").append(m.getItem(i).getSelectedForm().title).append('|');
        }
        return sb.toString();
    }

    /** The title of the article the player was handed to play now, or null. */
    public static String playerArticle() {
        PlayListManager m = PlayListManager.getInstance();
        // Null when the manager has no item at the current index; otherwise that entry's title.
        return m.getItem(m.getCurrentPlayIndex()) == null ? null : m.getItem(m.getCurrentPlayIndex()).getSelectedForm().title;
    }

    /** The drawable resource an image view shows. */
    public static int icon(View image) {
        // Robolectric's drawable shadow keeps the resource id the drawable was loaded from; the
        // view must be an ImageView holding a drawable.
        return shadowOf(((android.widget.ImageView) image).getDrawable()).getCreatedFromResId();
    }

    /** Taps a follow toggle, waits for the count the screen then shows, checks the toggle's icon and the server's follow. */
    static void toggleFollow(Activity screen, View toggle, String count, int icon, long uid, String account, boolean followed) {
        toggle.performClick();
        // Waiting for the new count means the app has had its answer before the icon and the
        // server are checked.
        waitText(screen, count);
        assertEquals(icon, icon(toggle));
        assertEquals(followed, follows(uid).contains(account));
    }

    /** The clipboard bubble's text view, once the bubble (a window of its own) shows this text. */
    public static View bubble(final String text) {
        final View[] found = new View[1];
        TestHost.waitWithClock("bubble " + text, 15000, TAB_CLOCK_STEP_MS, new Callable<Boolean>() {
            public Boolean call() {
                // The bubble is added straight to the window manager, outside any activity's
                // decor, so every window the shadow knows is searched.
                Object wm = RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
                for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
                    if (TestHost.screenText(v).contains(text)) {
                        // Returns the text view inside the matching window, for the caller to tap
                        // or read.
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
    public static void copyLinkAndComeBack(ActivityController<MainActivity> home, String link) {
        // Each call counts two returns, the first with the clipboard unchanged; the link is only
        // there for the second.
        home.pause().resume().pause();
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("link", link));
        home.resume();
    }

    /** What the server answers, through its own API (the JVM's proxy is the server). */
    public static String http(String method, String url) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestMethod(method);
            // The \A delimiter reads the whole body as one token; an empty body or an error status
            // throws, rethrown as RuntimeException.
            return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The user's listen list as the server holds it. */
    public static String listenList(long uid) {
        // One page of 50 entries, so anything past the fiftieth is not in the answer.
        return http("GET", BACKEND_HOST + "/selected/list/id?user_id=" + uid + "&page=1&page_size=50");
    }

    /** The accounts the user follows, as the server holds them. */
    static String follows(long uid) {
        return http("GET", BACKEND_HOST + "/weixin/subscription/follow/list?user_id=" + uid + "&page=1&page_size=50");
    }

    /** The screen from asked for last, started, then recreated as a rotation does it; its container then holds one fragment. */
    static <T extends android.support.v4.app.FragmentActivity> T startRecreated(Activity from, Class<T> screen) {
        // The intent is from's next started one, so it must be the screen just asked for;
        // recreate() rebuilds the activity as a configuration change does.
        T a = Robolectric.buildActivity(screen, shadowOf(from).getNextStartedActivity()).setup().recreate().get();
        int held = 0;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // Counts added fragments in fragment_container only; a second copy added on recreation
            // fails the check below.
            held += f != null && f.isAdded() && f.getId() == R.id.fragment_container ? 1 : 0;
        }
        assertEquals(1, held);
        return a;
    }
}
