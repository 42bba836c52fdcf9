/*
 * Converts dp to pixels and reads screen and status bar sizes. The first three methods use
 * AppConfig's context, so callers pass none.
 */
package com.cyvolio.deepvoice.utils;

import android.content.Context;
import android.content.res.Resources;

import com.cyvolio.deepvoice.config.AppConfig;

/**
 * Screen sizes in pixels, read from the app's resources.
 */
public class ScreenUtils {

    public static int dip2px(float dpValue) {
        float scale = AppConfig.getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 3 dp at density
        // 1.5 is 4.5, plus 0.5 gives 5, where the cast alone would give 4.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getScreenWidth() {
        return AppConfig.getContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return AppConfig.getContext().getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 0 when the system does not define a status bar height.
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // Looks up the platform's status_bar_height dimen by name in the "android" package.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            // getDimensionPixelSize returns the dimen as a whole number of pixels.
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }
}
