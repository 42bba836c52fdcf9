/*
 * Host activity that shows one of two plugin fragments, chosen by the integer "page" extra of the
 * intent that launched it.
 */
package com.cyvolio.deepvoice;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.cyvolio.deepvoice.config.AiActivity;
import com.cyvolio.deepvoice.plugin.GuidePageFragment;
import com.cyvolio.deepvoice.plugin.UploadUrlFragment;

public class FragsActivity extends AiActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);
        // A missing extra defaults to 0, which selects the upload page.
        startPage(getIntent().getIntExtra("page", 0));
    }

    private void startPage(int page) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment fragment = null;
        // Only 0 picks UploadUrlFragment; every other value, such as 1 or -1, falls through to
        // GuidePageFragment.
        if (page == 0) {
            fragment = UploadUrlFragment.newInstance();
        } else {
            fragment = GuidePageFragment.newInstance();
        }

        // The fragment goes into frag_container from activity_upload, so setContentView must run
        // before startPage.
        transaction.add(R.id.frag_container, fragment);
        transaction.commit();
    }
}
