/*
 * Hosts MyFavorateFragment in a container under a title bar that has a back button. startActivity
 * opens the screen only for a logged-in user with user info and otherwise starts the login flow.
 * On a fresh start onCreate adds a new fragment; after recreation it looks up the one the fragment
 * manager restored.
 */
package com.cyvolio.deepvoice.ui.tingdan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.cyvolio.deepvoice.R;
import com.cyvolio.deepvoice.config.AiActivity;
import com.cyvolio.deepvoice.config.DeepVoiceConfig;
import com.cyvolio.deepvoice.utils.LoginUtil;

public class TingDanActivity extends AiActivity implements View.OnClickListener {

    private TextView mTvTitle;
    private View mLayoutBack;

    private MyFavorateFragment mFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tingdan);

        mTvTitle = (TextView) findViewById(R.id.tv_titlebar_title_center);
        mTvTitle.setVisibility(View.VISIBLE);
        mTvTitle.setText("我的听单");
        mLayoutBack = findViewById(R.id.layout_back);
        mLayoutBack.setOnClickListener(this);

        // A recreated activity takes the fragment the fragment manager restored.
        if (savedInstanceState == null) {
            mFragment = MyFavorateFragment.newInstance();
            // Added only on a fresh start; adding again on recreation would stack a second
            // fragment in the same container.
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, mFragment).commit();
        } else {
            mFragment = (MyFavorateFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        }
    }


    public static void startActivity(Context context) {
        // Both the login flag and userInfo must be set, because the fragment's reloads check
        // userInfo.
        if (DeepVoiceConfig.isLogin && DeepVoiceConfig.userInfo != null) {
            Intent intent = new Intent(context, TingDanActivity.class);
            context.startActivity(intent);
        } else {
            LoginUtil.login(context);
        }

    }

    @Override
    public void onClick(View v) {
        // Only the back layout is registered with this listener, and tapping it closes the
        // activity.
        switch (v.getId()) {
            case R.id.layout_back:
                finish();
                break;
        }
    }
}
