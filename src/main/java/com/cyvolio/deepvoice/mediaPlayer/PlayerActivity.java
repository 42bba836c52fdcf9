/*
 * Hosts the player fragment and hands it a file path and article name taken from the launching
 * intent. On a first start it adds the fragment under the tag PlayerPlugin and asks it to load the
 * file 500 ms later. A new intent to the running activity repeats only the delayed load on the
 * same fragment. Back moves the task to the background instead of finishing, so the activity and
 * fragment stay alive.
 */
package com.cyvolio.deepvoice.mediaPlayer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.cyvolio.deepvoice.R;
import com.cyvolio.deepvoice.config.AiActivity;
import com.cyvolio.deepvoice.plugin.DeepVoicePlayerFragment;

public class PlayerActivity extends AiActivity {
    private static DeepVoicePlayerFragment mFragment;
    private String filePath;
    private String articleName;
    private Handler handler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        Intent intent = getIntent();
        if (intent != null) {
            filePath = intent.getStringExtra("File_Path");
            articleName = intent.getStringExtra("Article_Name");
        }
        // A recreated activity (e.g. after a rotation) gets its fragment back and keeps playing
        // where it was, so the fragment is added and the article loaded only on a first start.
        if (savedInstanceState != null) {
            mFragment = (DeepVoicePlayerFragment) getSupportFragmentManager().findFragmentByTag("PlayerPlugin");
            return;
        }
        mFragment = DeepVoicePlayerFragment.newInstance();

        // commit() only schedules the add, and the load is posted 500 ms later instead of called
        // on the fragment right away; it runs only when both extras are non-empty.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, mFragment, "PlayerPlugin").commit();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(articleName)) {
                    mFragment.startLoadDataWithFilePath(filePath, articleName);
                }
            }
        }, 500);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getStringExtra() gives null for an extra that was not put, and the isEmpty() check in
        // the runnable then skips the load.
        filePath = intent.getStringExtra("File_Path");
        articleName = intent.getStringExtra("Article_Name");

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(articleName)) {
                    mFragment.startLoadDataWithFilePath(filePath, articleName);
                }
            }
        }, 500);
    }

    @Override
    public void onBackPressed() {
        // Passing true backgrounds the task even when this activity is not its root; the activity
        // is not finished.
        moveTaskToBack(true);
    }

    /**
     * Each extra is put only when non-empty, and the activity loads only when both are present.
     */
    public static void startPlayerActivity(Context from, String filePath, String articleName) {
        Intent intent = new Intent(from, PlayerActivity.class);
        if (!TextUtils.isEmpty(filePath)) {
            intent.putExtra("File_Path", filePath);
        }

        if (!TextUtils.isEmpty(articleName)) {
            intent.putExtra("Article_Name", articleName);
        }
        from.startActivity(intent);
    }
}
