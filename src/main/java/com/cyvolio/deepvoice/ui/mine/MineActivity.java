/*
 * Opens a personal-info screen. onCreate shows the centred title bar text and makes the back area
 * finish the activity. It places a PersonalFragment in fragment_container only on a fresh start.
 * After recreation it takes back the fragment the fragment manager restored, so no second copy is
 * added. The static startActivity gives callers a one-line way to launch the screen from any
 * Context.
 */
package com.cyvolio.deepvoice.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.cyvolio.deepvoice.R;
import com.cyvolio.deepvoice.config.AiActivity;
import com.cyvolio.deepvoice.plugin.PersonalFragment;

public class MineActivity extends AiActivity implements View.OnClickListener{

    private TextView mTvTitle;
    private View mLayoutBack;
    private Fragment mFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine);
        mTvTitle = (TextView) findViewById(R.id.tv_titlebar_title_center);
        mTvTitle.setVisibility(View.VISIBLE);
        mTvTitle.setText("个人信息");

        mLayoutBack = findViewById(R.id.layout_back);
        mLayoutBack.setOnClickListener(this);

        // A recreated activity takes the fragment the fragment manager restored.
        if(savedInstanceState == null){
            mFragment = PersonalFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                                       .add(R.id.fragment_container, mFragment)
                                       .commit();
        } else {
            mFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        }
    }

    /**
     * Launches with a plain explicit Intent and no extras, so the screen needs no input from the
     * caller.
     */
    public static void startActivity(Context context){
        Intent intent = new Intent(context, MineActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Only the back area registers this listener, so any other view id is ignored.
        if(v.getId() == R.id.layout_back){
            finish();
        }
    }
}
