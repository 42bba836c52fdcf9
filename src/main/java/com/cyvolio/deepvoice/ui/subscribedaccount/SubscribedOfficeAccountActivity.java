/*
 * Hosts the followed-accounts list fragment under a title bar with a back button, and offers a
 * static entry point that opens the screen only for a logged-in user.
 */
package com.cyvolio.deepvoice.ui.subscribedaccount;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.cyvolio.deepvoice.R;
import com.cyvolio.deepvoice.config.AiActivity;
import com.cyvolio.deepvoice.config.DeepVoiceConfig;
import com.cyvolio.deepvoice.utils.LoginUtil;

public class SubscribedOfficeAccountActivity extends AiActivity implements View.OnClickListener {
    private TextView mTvTitle;
    private View mLayoutBack;

    private SubscribedOfficeAccountFragment mFragment;

    @Override
    public void onResume() {
        super.onResume();
        // Analytics page timing, paired with the end in onPause under the same page name.
        MobclickAgent.onPageStart("SubscribedOfficeAccountActivity");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SubscribedOfficeAccountActivity");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribed_office_account);
        initView();
        // The list fragment is placed into fragment_container on a fresh start; a recreated
        // activity takes the one the fragment manager restored.
        if (savedInstanceState == null) {
            mFragment = SubscribedOfficeAccountFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, mFragment).commit();
        } else {
            mFragment = (SubscribedOfficeAccountFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        }
    }

    private void initView() {
        mTvTitle = (TextView) findViewById(R.id.tv_titlebar_title_center);
        mTvTitle.setVisibility(View.VISIBLE);
        mTvTitle.setText("我的关注");
        mLayoutBack = findViewById(R.id.layout_back);
        // Clicks on the back area reach onClick, which finishes the activity.
        mLayoutBack.setOnClickListener(this);
    }

    /**
     * Opens this screen only when logged in with user info present; otherwise it opens the login
     * screen, so this entry never shows the list without a user.
     */
    public static void startActivity(Context from) {
        if (DeepVoiceConfig.isLogin && DeepVoiceConfig.userInfo != null) {
            Intent intent = new Intent(from, SubscribedOfficeAccountActivity.class);
            from.startActivity(intent);
        } else {
            LoginUtil.login(from);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_back) {
            finish();
        }
    }
}
