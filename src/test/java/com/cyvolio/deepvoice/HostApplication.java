/*
 * Starts the test host's server, then runs the real application's startup; the server call has to
 * come first.
 */
package com.cyvolio.deepvoice;

/**
 * The host's part done before the app starts: robolectric.properties names this as the Application, so the
 * replacement server is the JVM's HTTP proxy before DeepVoiceApplication.onCreate sends its first request.
 */
public class HostApplication extends DeepVoiceApplication {
    @Override
    public void onCreate() {
        TestHost.server();
        super.onCreate();
    }
}
