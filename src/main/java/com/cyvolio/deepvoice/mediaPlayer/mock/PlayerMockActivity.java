package com.cyvolio.deepvoice.mediaPlayer.mock;

import android.os.Bundle;

import com.cyvolio.deepvoice.R;
import com.cyvolio.deepvoice.config.AiActivity;
import com.cyvolio.deepvoice.plugin.DeepVoicePlayerFragment;

/**
 * Hosts DeepVoicePlayerFragment in fragment_container.
 */
public class PlayerMockActivity extends AiActivity {

    private DeepVoicePlayerFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_mock);

        mFragment = DeepVoicePlayerFragment.newInstance();

        // This runs on every onCreate, including recreation with a non-null savedInstanceState.
        getSupportFragmentManager().beginTransaction().
                add(R.id.fragment_container, mFragment).commit();
    }
}
