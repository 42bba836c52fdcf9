/*
 * Finds the running process's name by matching its pid against the system's list of the app's
 * running processes.
 */
package com.cyvolio.deepvoice.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

public class ProcessUtils {

    /**
     * The name of the current process; the package name when the system does not list it.
     */
    public static String getProcessName(Context context) {
        int pid = Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    // Matches on pid because the list can hold several processes of the app.
                    // Entries without a name are skipped.
                    if (info.pid == pid && info.processName != null) {
                        return info.processName;
                    }
                }
            }
        }
        // The package name is also the default name of an app's main process.
        return context.getPackageName();
    }
}
