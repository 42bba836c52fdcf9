/*
 * Hosts a single DeepVoicePlayerFragment in R.id.fragment_container. It creates the fragment on
 * first start and looks it up again after a recreation.
 */
package com.cyvolio.deepvoice.mediaPlayer.mock;

import android.os.Bundle;

import com.cyvolio.deepvoice.R;
import com.cyvolio.deepvoice.config.AiActivity;
import com.cyvolio.deepvoice.plugin.DeepVoicePlayerFragment;

public class PlayerMockActivity extends AiActivity {

    private DeepVoicePlayerFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_mock);

        // A recreated activity gets its fragment back from the FragmentManager; only a first start
        // adds one.
        if (savedInstanceState != null) {
            mFragment = (DeepVoicePlayerFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            return;
        }
        // Created only here, so the container never receives a second copy of the fragment.
        mFragment = DeepVoicePlayerFragment.newInstance();

        getSupportFragmentManager().beginTransaction().
                add(R.id.fragment_container, mFragment).commit();
    }
}
