/*
 * Shows short toast messages on the UI thread, reusing one Toast while its weak reference still
 * holds it, so a new message replaces the text.
 */
package com.cyvolio.deepvoice.utils;

import android.widget.Toast;

import com.cyvolio.deepvoice.config.AppConfig;

import java.lang.ref.WeakReference;

public class ToastUtils {

    private static WeakReference<Toast> toast = null;

    private ToastUtils() {

    }

    public synchronized static void showToastOnce(final String msg) {
        AppConfig.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new Toast is made when none exists yet or the old one was collected.
                if (toast == null)
                    toast = new WeakReference<>(Toast.makeText(AppConfig.getContext(), msg, Toast.LENGTH_SHORT));
                else if(toast.get() == null)
                    toast = new WeakReference<>(Toast.makeText(AppConfig.getContext(), msg, Toast.LENGTH_SHORT));
                else {
                    toast.get().setText(msg);
                }
                if(toast.get() != null){
                    toast.get().show();
                }
            }
        });
    }

}
