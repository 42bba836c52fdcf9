/*
 * Shows the logged-in user's followed list in a ConcernFragment inside the shared
 * fragment-container layout, with a title and a back button, and with both play-state indicators
 * hidden. Other screens open it through the static startActivity, which checks login first.
 */
package com.cyvolio.deepvoice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.cyvolio.deepvoice.config.AiActivity;
import com.cyvolio.deepvoice.config.DeepVoiceConfig;
import com.cyvolio.deepvoice.plugin.ConcernFragment;
import com.cyvolio.deepvoice.utils.ToastUtils;

public class MyConcernActivity extends AiActivity {
    /**
     * Set either to a new fragment or to the one the fragment manager restored.
     */
    private ConcernFragment concernFragment;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_fragment_activity);

        ((TextView) findViewById(R.id.title)).setText("我的关注");
        findViewById(R.id.left_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyConcernActivity.this.finish();
            }
        });
        // The shared layout includes play indicators that this screen does not use.
        findViewById(R.id.img_play_state_icon).setVisibility(View.GONE);
        findViewById(R.id.playstate_gif).setVisibility(View.GONE);
        // After recreation the fragment manager has restored the list; it is not added twice.
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            concernFragment = ConcernFragment.newInstance();
            fragmentTransaction.add(R.id.content, concernFragment).commit();
        } else {
            concernFragment = (ConcernFragment) getSupportFragmentManager().findFragmentById(R.id.content);
        }
    }

    /**
     * Starts the screen only when both a user object and the login flag are present; otherwise it
     * shows a login prompt toast and nothing opens.
     */
    public static void startActivity(Context from) {
        if (DeepVoiceConfig.userInfo != null && DeepVoiceConfig.isLogin) {
            Intent intent_news = new Intent(from, MyConcernActivity.class);
            from.startActivity(intent_news);
        } else {
            ToastUtils.showToastOnce("请登录之后查看我的关注");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Page timing is paired with onPageStart in onResume.
        MobclickAgent.onPageEnd("MyConcernActivity");
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MyConcernActivity");
    }
}
