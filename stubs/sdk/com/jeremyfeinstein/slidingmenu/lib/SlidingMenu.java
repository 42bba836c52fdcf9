/*
 * Stand-in for the SlidingMenu library (not served by any registry here). The app only names it
 * as a field type, so it is an empty view.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.widget.RelativeLayout;

public class SlidingMenu extends RelativeLayout {
    public SlidingMenu(Context context) {
        super(context);
    }
}
