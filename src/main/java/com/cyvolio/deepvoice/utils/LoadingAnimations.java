/*
 * Builds matching show and hide animations for a loading view. Each call returns a new set that
 * scales the view about its own centre and fades it over 200 ms, keeping the end state once it
 * finishes.
 */
package com.cyvolio.deepvoice.utils;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

public class LoadingAnimations {

    public static Animation getShowingAnimation(){
        ScaleAnimation animScale = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animScale.setFillAfter(true);
        animScale.setDuration(200);

        AlphaAnimation animAlpha = new AlphaAnimation(0.0f, 1.0f);
        animAlpha.setFillAfter(true);
        animAlpha.setDuration(200);

        // Passing true makes the set's interpolator apply to both children; with equal durations,
        // the scale and fade run together.
        AnimationSet as = new AnimationSet(true);
        as.addAnimation(animScale);
        as.addAnimation(animAlpha);
        return as;
    }

    public static Animation getDismissingAnimation(){
        // Mirror of the showing animation: it scales from full size down to zero and fades from
        // opaque to transparent.
        ScaleAnimation animScale = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animScale.setFillAfter(true);
        animScale.setDuration(200);

        AlphaAnimation animAlpha = new AlphaAnimation(1.0f, 0.0f);
        animAlpha.setFillAfter(true);
        animAlpha.setDuration(200);

        AnimationSet as = new AnimationSet(true);
        as.addAnimation(animScale);
        as.addAnimation(animAlpha);
        return as;
    }
}
