/*
 * Shows a splash layout that fades in over 500 ms and, after 500 ms, opens MainActivity and
 * finishes itself. The skip index and skip parameter extras it received are passed on unchanged,
 * defaulting to 0 when absent. Back is ignored during the delay, and finishing removes the splash
 * from the back stack.
 */
package com.cyvolio.deepvoice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.umeng.analytics.MobclickAgent;

public class SplashActivity extends Activity {
    private static final String SKIP_ACTIVITY_INDEX = "_skip_index";
    private static final String SKIP_ACTIVITY_PARAM = "_skip_param";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflate = getLayoutInflater();
        // The view is inflated directly so the fade animation can be started on it.
        final View view = inflate.inflate(R.layout.splash_activity, null, false);
        setContentView(view);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f, 1.0f);
        alphaAnimation.setDuration(500);
        view.startAnimation(alphaAnimation);

        final int index = getIntent().getIntExtra(SKIP_ACTIVITY_INDEX, 0);
        // A long extra, as the push click handler writes it and MainActivity reads it.
        final long paramId = getIntent().getLongExtra(SKIP_ACTIVITY_PARAM, 0);
        // The Handler is created on the main thread, so the forward to MainActivity runs on the UI
        // thread.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                Intent it = new Intent(SplashActivity.this, MainActivity.class);
                it.putExtra(SKIP_ACTIVITY_INDEX, index);
                it.putExtra(SKIP_ACTIVITY_PARAM, paramId);
                startActivity(it);
                finish();

            }
        }, 500);
    }

    /**
     * Empty so the back key cannot leave the splash while the delayed forward is pending.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Must pair with onPageEnd in onPause for the analytics page timing.
        MobclickAgent.onPageStart("SplashActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SplashActivity");
    }
}
