/*
 * A fragment that only inflates the fragment_guide_page layout; it takes no arguments and keeps no
 * state or listeners.
 */
package com.cyvolio.deepvoice.plugin;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvolio.deepvoice.R;

/**
 * Static guide page for listening to a link: copy a link, paste it into the input box, tap listen.
 * FragsActivity shows it for any page other than 0.
 */
public class GuidePageFragment extends Fragment {

    public static Fragment newInstance() {
        return new GuidePageFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_guide_page, container, false);
    }
}
