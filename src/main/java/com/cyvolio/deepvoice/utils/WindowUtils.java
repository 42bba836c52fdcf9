/*
 * Shows a one-line popup at the top of the screen as a system alert window and removes it again.
 * Show and hide share the static isShown flag, window manager and view, so a show call while a
 * popup is up is ignored. The popup hides after ten seconds, on the Back key, or through
 * hidePopupWindow, and a tap goes to the caller's listener.
 */
package com.cyvolio.deepvoice.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.cyvolio.deepvoice.R;

import java.util.Timer;
import java.util.TimerTask;

public class WindowUtils {
    public static Boolean isShown = false;
    private static WindowManager windowManager = null;
    private static View displayView = null;

    public static void showPopupWindow(final Context context, String info, final View.OnClickListener listener) {
        if (!isShown) {
            // A null or empty info falls back to a fixed prompt text.
            final String displayString = TextUtils.isEmpty(info) ? "用Welywely：马上听链接地址" : info;
            // Set before the window is added, so a repeated call returns at once; the catch below
            // clears it.
            isShown = true;
            // The window manager comes from the application context, while setupView inflates with
            // the context passed in.
            windowManager = (WindowManager)context.getApplicationContext()
                                .getSystemService(Context.WINDOW_SERVICE);

            displayView = setupView(context, displayString, listener);
            LayoutParams params = new LayoutParams();
            params.type = LayoutParams.TYPE_SYSTEM_ALERT;
            params.flags = LayoutParams.FLAG_ALT_FOCUSABLE_IM;
            params.format = PixelFormat.TRANSLUCENT;
            params.width = LayoutParams.MATCH_PARENT;
            params.height = LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.TOP;
            // This assignment replaces the flags set above: the window takes no focus and lets
            // touches outside it reach the windows behind.
            params.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE;
            params.windowAnimations = R.style.popup_topwindow_Animation;
            try {
                windowManager.addView(displayView, params);
            } catch (RuntimeException e) {
                // Not shown (e.g. no overlay permission): a later call may try again.
                isShown = false;
                e.printStackTrace();
            }
        }
    }

    public static void hidePopupWindow() {
        // All three checks must pass, so a call when nothing is shown, such as the timer firing
        // after Back already hid the popup, does nothing.
        if (isShown && (null != displayView) && (null != windowManager)) {
            XLLog.i("hidePopupWindow");
            windowManager.removeView(displayView);
            isShown = false;
        }
    }

    private static View setupView(final Context context, String info, final View.OnClickListener listener) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.popupwindow, null);
        TextView popwindow = (TextView) view.findViewById(R.id.popwindow);
        popwindow.setText(info);
        popwindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener must be non-null, since each tap calls it directly.
                listener.onClick(v);
            }
        });
        // A new Timer is created for each popup. It hides the view after 10 seconds, handing
        // hidePopupWindow from the Timer's background thread to the main thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        hidePopupWindow();
                    }
                });
            }
        }, 10 * 1000);
        view.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returns true only for Back, which hides the popup and consumes the key; other
                // keys are passed on.
                boolean avail = false;
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        hidePopupWindow();
                        avail = true;
                        break;
                    default:
                        break;
                }
                return avail;
            }
        });
        return view;
    }
}
