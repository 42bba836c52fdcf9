/*
 * Three independent start-up checks: the launcher entry and the splash-to-home hand-off, the file
 * output of XLLog, and a recreated home screen. The tabs' content and the log file appear
 * asynchronously, so each check polls with a 15 s limit instead of asserting at once.
 */
package com.cyvolio.deepvoice;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;

import com.cyvolio.deepvoice.plugin.FindFragment;
import com.cyvolio.deepvoice.utils.XLLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The launcher activity hands over to MainActivity, whose Find and Subscribe tabs load; the app's log file. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void launcherStartsHomeWithBothTabs() throws Exception {
        TestHost.setUpHost();
        // Limiting the query to the app's own package keeps other apps' launcher activities out of
        // the result.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0);
        // Only the first match is checked, so the splash activity must be the package's only
        // launcher entry or be listed first.
        assertEquals(SplashActivity.class.getName(), found.get(0).activityInfo.name);

        final MainActivity main = ListScreens.startFromSplash();
        TestHost.waitUntil("find feed and subscribe tab", 15000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String text = TestHost.screenText(main.getWindow().getDecorView());
                // One line from the Find feed and one from the logged-out Subscribe tab prove that
                // both tabs rendered.
                return text.contains("每天走路一万步真的必要吗") && text.contains("您还没有登录哦~");
            }
        });
        String text = TestHost.screenText(main.getWindow().getDecorView());
        // The recommended accounts belong to the same screen and are checked once the feed is
        // present.
        assertTrue(text, text.contains("推荐公众号") && text.contains("科技前沿"));
    }

    @Test
    public void theLogFileKeepsFatalLinesAndTheExceptionsOwnDetails() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // At warning level, fatal and error lines must still reach the file; the expected lines
        // start with the level letter and the tag.
        XLLog.setLogTypeLevel(XLLog.LOGTYPT_W);
        XLLog.f("player stopped");
        // Only the exception is passed, so its class name and message must make up the logged
        // line.
        XLLog.e(new IllegalStateException("no audio"));
        TestHost.waitUntil("both lines in the log file", 15000, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                File log = new File(XLLog.getCurLogFilePath());
                // A missing file reads as empty, so the poll keeps going instead of throwing.
                String text = log.isFile() ? new String(Files.readAllBytes(log.toPath()), "UTF-8") : "";
                return text.contains("F/deepVoice: player stopped")
                        && text.contains("E/deepVoice: java.lang.IllegalStateException: no audio");
            }
        });
    }

    @Test
    public void recreatedHomeLoadsTheTabsItShows() {
        ListScreens.startHome(ListScreens.TAB_CLOCK_STEP_MS); // a screen of the app stays open while the other one is recreated
        // recreate() rebuilds the activity from saved state; afterwards the Find list must still
        // reach 10 rows and the Subscribe tab its logged-out text.
        MainActivity main = ListScreens.launchHome("每天走路一万步真的必要吗", ListScreens.TAB_CLOCK_STEP_MS).recreate().get();
        ListScreens.waitRows(ListScreens.pullList(ListScreens.tab(main, FindFragment.class)), 10);
        TestHost.waitText(main.getWindow().getDecorView(), "您还没有登录哦~", ListScreens.TAB_CLOCK_STEP_MS);
    }
}
