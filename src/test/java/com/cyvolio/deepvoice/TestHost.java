/*
 * Static helpers shared by the tests and the start command. server starts one StubServer per JVM
 * and makes it the proxy, and setUpHost adds the media player service binding on top of it. The
 * wait helpers poll a condition on the test thread while idling the Robolectric main looper, so
 * callbacks posted to the main thread run only inside these loops. The view helpers walk a view
 * tree depth first, for text or for a matching view.
 */
package com.cyvolio.deepvoice;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvolio.deepvoice.mediaPlayer.DeepVoiceMediaPlayerService;
import com.cyvolio.deepvoice.stub.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for tests and the start command: the replacement server as the JVM's HTTP proxy,
 * the main looper driven while background work runs, and what the screen shows.
 */
public class TestHost {
    /**
     * Static, so every test in the JVM shares one server, and state it keeps, such as the SMS
     * codes, lasts across tests.
     */
    private static StubServer sServer;

    public static synchronized StubServer server() {
        // Started and made the proxy only once; later calls return the same instance.
        if (sServer == null) {
            sServer = StubServer.start();
            sServer.useAsProxy();
        }
        return sServer;
    }

    /**
     * The device's part before the app runs: the server as the HTTP proxy, and the player service
     * answering the app's bindService as Android would.
     */
    public static StubServer setUpHost() {
        StubServer server = server();
        Application app = RuntimeEnvironment.getApplication();
        // The service is created, which runs onCreate, but never started; its onBind is called
        // directly. Each call builds a fresh service and registers that binder for the component.
        ServiceController<DeepVoiceMediaPlayerService> service =
                Robolectric.buildService(DeepVoiceMediaPlayerService.class).create();
        IBinder binder = service.get().onBind(new Intent(app, DeepVoiceMediaPlayerService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DeepVoiceMediaPlayerService.class), binder);
        return server;
    }

    /** Runs the main looper until the condition holds; fails after timeoutMs. */
    public static void waitUntil(String what, long timeoutMs, Callable<Boolean> condition) {
        // The deadline is in wall time, not looper time, because the work being waited on may run
        // on background threads.
        long end = System.currentTimeMillis() + timeoutMs;
        try {
            while (true) {
                ShadowLooper.idleMainLooper();
                // The condition is tested before the deadline, so a condition that holds on the
                // last round still passes.
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for " + what);
                }
                // The 20 ms sleep gives background threads time to post their results to the main
                // looper.
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Like waitUntil, with the looper clock moved on clockStepMs each round (0: held still), so delayed work comes due. */
    public static void waitWithClock(String what, long timeoutMs, final long clockStepMs, final Callable<Boolean> condition) {
        waitUntil(what, timeoutMs, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The clock moves inside the condition, after waitUntil's plain idle, so each
                // round runs due work, advances the clock, runs what became due, then tests. With
                // a step of 0, delayed messages never come due.
                if (clockStepMs > 0) {
                    ShadowLooper.idleMainLooper(clockStepMs, TimeUnit.MILLISECONDS);
                }
                return condition.call();
            }
        });
    }

    /** Waits up to 15 s, the looper clock moved clockStepMs a round (0: held still), until the views under root show text. */
    public static void waitText(final View root, final String text, long clockStepMs) {
        try {
            waitWithClock("\"" + text + "\"", 15000, clockStepMs, new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return screenText(root).contains(text);
                }
            });
        } catch (AssertionError e) {
            // On timeout the message is extended with the text actually shown under root, for
            // diagnosis.
            throw new AssertionError(e.getMessage() + " on:\n" + screenText(root));
        }
    }

    /** Moves the looper clock on by ms, 20 ms a step, running what comes due. */
    public static void moveClock(long ms) {
        // Steps are 20 ms each, so ms is rounded up to a multiple of 20: 30 gives two steps, or 40
        // ms. Zero or a negative value moves nothing.
        for (long t = 0; t < ms; t += 20) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }

    /** Runs the main looper for a while, letting background work come back. */
    public static void settle(long ms) {
        // This runs in wall time and does not move the looper clock; the final idle runs anything
        // posted during the last sleep. An interrupt ends the wait early.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Starts the activity that the given activity asked to start last, and returns it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T followStartedActivity(Activity from, Class<T> expected) {
        // The activity's own queue is read first, then the application's, since starts made from a
        // non-activity context land there. Both reads remove the intent from its queue.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            // The message includes the intent that was found, or null, so a wrong target is
            // visible in the failure.
            throw new AssertionError("expected a start of " + expected.getName() + " but was " + intent);
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The texts of the visible TextViews under a view, one a line. */
    public static String screenText(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        // Only VISIBLE counts, so INVISIBLE and GONE views are skipped together with their whole
        // subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // The text is trimmed and blank texts are dropped. EditText and Button are TextViews,
            // so typed input and button labels are included. For example, "a " and "" give "a\n".
            if (text != null && text.toString().trim().length() > 0) {
                sb.append(text.toString().trim()).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }

    /** The first view under root, root included, depth first, that match accepts, or null. */
    public static View firstView(View root, Predicate<View> match) {
        // Unlike screenText, no visibility is checked, so hidden views can match.
        if (match.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = firstView(((ViewGroup) root).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first view under root whose text is exactly text, or null. */
    public static View viewWithText(View root, final String text) {
        return firstView(root, new Predicate<View>() {
            public boolean test(View v) {
                // An exact match without trimming, unlike screenText, which trims.
                return v instanceof TextView && text.equals(((TextView) v).getText().toString());
            }
        });
    }

    /** The device's audio: every sound the app plays lasts ms. */
    public static void setAudioDuration(final int ms) {
        // The provider answers every data source alike and replaces any provider set earlier.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(ms, 0);
            }
        });
    }

    /** Writes text into the file as UTF-8, making its folder first. */
    public static void writeFile(File file, String text) throws Exception {
        // The folder is made first so that a fresh output directory does not fail the write.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Before layout the decor view has no size, so 480 by 800 is used instead of an empty
        // bitmap.
        int w = root.getWidth() > 0 ? root.getWidth() : 480;
        int h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality argument is ignored.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
