/*
 * Base dialog fragment that hides the title, applies the lib__dialogFragment style and, in
 * onActivityCreated, applies the outside-touch cancel flag and lays the window out for the chosen
 * animation style: full width at the bottom, or a percentage of the screen width at full height
 * against the right or left edge, each with its matching window animation. The setters are read
 * only in onActivityCreated, so they must be called before that step, for example in a subclass
 * constructor as BookmarkFragment does. With no animation style set, the window keeps its default
 * size and position.
 */
package com.cyvolio.deepvoice.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.cyvolio.deepvoice.R;

/**
 * Describe:实现侧边栏的动画，直接用DialogFragment没有滑动动画
 * 设置Dialog出现时的动画
 */

public class AnimatedDialogFragment extends DialogFragment {
    /**
     * Zero means no layout change; only the three ANIM_ constants are recognised and they are
     * compared with ==, so they cannot be combined.
     */
    protected int mAnimationStyle;
    /**
     * Used only by the two side styles; the bottom style always takes the full width.
     */
    protected int mWidthPercentage = 70;
    protected boolean mCanceledOnTouchOutside = true;

    /** 从下往上弹出的动画样式 */
    public static final int ANIM_BOTTOM_TO_UP = 64;
    /** 从左往右弹出的动画样式 */
    public static final int ANIM_LEFT_TO_RIGHT = 128;
    /** 从右往左弹出的动画样式 */
    public static final int ANIM_RIGHT_TO_LEFT = 32;

    /**
     * 设置Fragment的style
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.lib__dialogFragment);   //如果不设置style，那么Dialog默认是有标题的
    }

    /**
     * 设置Fragment的布局params
     * @param savedInstanceState
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Applied on every pass through onActivityCreated, independent of the animation style.
        getDialog().setCanceledOnTouchOutside(mCanceledOnTouchOutside);

        // A nonzero value that matches none of the constants still rewrites the window attributes,
        // but with nothing changed.
        if (mAnimationStyle != 0) {
            WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
            if (mAnimationStyle == ANIM_BOTTOM_TO_UP) {
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.gravity = Gravity.BOTTOM;
                lp.windowAnimations = R.style.lib__bottomToUpDialogAnimation;
            } else if (mAnimationStyle == ANIM_RIGHT_TO_LEFT) {
                // Example: a 1080 px wide screen at the default 70 percent gives 1080 * 70 / 100 =
                // 756 px; multiplying first keeps integer division from losing the percentage.
                lp.width = getActivity().getResources().getDisplayMetrics().widthPixels * mWidthPercentage / 100;
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.gravity = Gravity.RIGHT;
                lp.windowAnimations = R.style.lib__rightToLeftDialogAnimation;
            } else if (mAnimationStyle == ANIM_LEFT_TO_RIGHT) {
                lp.width = getActivity().getResources().getDisplayMetrics().widthPixels * mWidthPercentage / 100;
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.gravity = Gravity.LEFT;
                lp.windowAnimations = R.style.lib__leftToRightDialogAnimation;
            }
            getDialog().getWindow().setAttributes(lp);
        }
    }

    /**
     * 设置动画样式
     * @param style
     */
    public void setAnimationStyle(int style) {
        this.mAnimationStyle = style;
    }

    /**
     * 得到动画样式
     * @return mAnimationStyle
     */
    public int getAnimationStyle() {
        return this.mAnimationStyle;
    }

    /**
     * 设置宽度百分比
     * @param widthPercentage 屏幕宽度百分比
     */
    public void setDialogWidthPercentage(int widthPercentage) {
        // Values outside 1..100 are dropped silently and the previous percentage stays, so 0 or
        // 150 leave it at 70 by default.
        if (widthPercentage <= 0 || widthPercentage > 100) {
            return;
        }
        mWidthPercentage = widthPercentage;
    }

    /**
     * 边界之外触摸，可以关闭
     * @param canceledOnTouchOutside
     */
    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        // Read only in onActivityCreated, so a call after that point does not change a dialog
        // already on screen.
        mCanceledOnTouchOutside = canceledOnTouchOutside;
    }
}
