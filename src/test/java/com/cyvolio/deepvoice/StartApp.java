/*
 * Runs the app from the splash screen into MainActivity so a person can look at the result. It
 * sets up the host, then waits until the home window's visible text runs to more than six lines,
 * then lets the looper run another 1.5 s. Finally it prints the screen text and the latest toast,
 * and writes the screenshot. NATIVE graphics mode makes Robolectric draw real pixels, so the PNG
 * shows the layout.
 */
package com.cyvolio.deepvoice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * The start command (see README): starts the replacement server, points the JVM's HTTP proxy at it,
 * launches the manifest's launcher activity under Robolectric, lets the splash hand over to
 * MainActivity, prints what the screen shows and writes target/screenshot-main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        TestHost.setUpHost();
        final MainActivity main = ListScreens.startFromSplash();
        TestHost.waitUntil("both tabs loaded", 15000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // More than six lines of visible text is the sign that both tabs have filled in;
                // the timeout is 15 s.
                return TestHost.screenText(main.getWindow().getDecorView()).split("\n").length > 6;
            }
        });
        // Extra real time for responses that arrive after the threshold, so the printout and the
        // screenshot show the settled screen.
        TestHost.settle(1500);
        System.out.println("===== MainActivity screen =====");
        System.out.println(TestHost.screenText(main.getWindow().getDecorView()));
        System.out.println("last toast: " + ShadowToast.getTextOfLatestToast());
        File png = new File("target/screenshot-main.png");
        TestHost.screenshot(main, png);
        System.out.println("screenshot: " + png.getAbsolutePath());
    }
}
