/*
 * Forwards the check to NetworkUtil, so both classes always give the same answer.
 */
package com.cyvolio.deepvoice.utils;

import android.content.Context;

public class NetHelper {

    /**
     * True when the active network is connected, as NetworkUtil asks it.
     */
    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtil.isNetworkConnected(context);
    }
}
