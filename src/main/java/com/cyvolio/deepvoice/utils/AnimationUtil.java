package com.cyvolio.deepvoice.utils;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Helpers for View property animations.
 */
public class AnimationUtil {


    /**
     * 让 view 围绕其中心，在 Z 轴上旋转
     * @param view 要旋转的 view
     */
    public static void rotateByZ(View view) {

        // "rotation" 对应 View 的 setRotation()，从 0 度转到 360 度
        ObjectAnimator ani = ObjectAnimator.ofFloat(view, "rotation", 0, 360);
        ani.setRepeatMode(ObjectAnimator.REVERSE);
        // One full turn in 5000 ms is 72 degrees per second.
        ani.setDuration(5000);//5s
        ani.start();
    }

}
