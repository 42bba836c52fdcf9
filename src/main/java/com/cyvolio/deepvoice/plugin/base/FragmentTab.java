/*
 * Shows one fragment at a time in a single container, naming each fragment by a tag string.
 * switchTab reuses the fragment already under that tag or asks the listener to build one. It then
 * hides the current fragment, adds the new one if needed, shows it and records its tag before
 * telling the listener. When an activity is rebuilt from saved state, the constructor hides every
 * restored fragment whose tag is a registered plugin id, so none overlap before the first
 * switchTab.
 */
package com.cyvolio.deepvoice.plugin.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;

public class FragmentTab {

    /**
     * OnInitTabFragment is asked only when no fragment with that tag exists; returning null shows
     * nothing, but OnTabChanged is still called.
     */
    public interface OnFragmentTabListener {
        Fragment OnInitTabFragment(String tagId);
        void OnTabChanged(FragmentTab host, String tagId);
    }

    private OnFragmentTabListener mListener = null;
    private FragmentActivity fragActivity;
    private int mContainerId;
    /**
     * Tag of the fragment last shown; stays null until the first fragment is actually shown.
     */
    private String curTabId;

    public FragmentTab(Bundle savedInstanceState, FragmentActivity activity, int containerId) {
        fragActivity = activity;
        mContainerId = containerId;

        if (savedInstanceState != null) {
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            // Only tags of plugins already registered are hidden, so PluginManager.init must have
            // run before this constructor for restored fragments to be covered.
            ArrayList<IPlugin> plugins = PluginManager.getInstance().getPluginList();
            for (IPlugin plugin : plugins) {
                Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(plugin.getPluginId());
                if (fragment == null) {
                    continue;
                }
                if (!fragment.isAdded()) {
                    continue;
                }
                ft.hide(fragment);
            }
            ft.commit();
        }
    }
    public void setOnFragmentTabListener(OnFragmentTabListener l) {
        mListener = l;
    }

    public void switchTab(String strTabId) {
        Fragment fragment = fragActivity.getSupportFragmentManager().findFragmentByTag(strTabId);
        // Looking up by tag first means a fragment kept by the fragment manager is reused instead
        // of rebuilt.
        if (fragment == null && mListener != null) {
            fragment = mListener.OnInitTabFragment(strTabId);
        }
        showFragement(fragment, strTabId);
        if (mListener != null) {
            mListener.OnTabChanged(this, strTabId);
        }
    }

    private void showFragement(Fragment fragment, String strTabId) {
        if (fragment != null) {
            FragmentTransaction ft = fragActivity.getSupportFragmentManager().beginTransaction();
            // When switching to the tab already shown, the same fragment is hidden and then shown
            // in one transaction, so it ends visible.
            if (getCurrentFragment() != null) {
                ft.hide(getCurrentFragment());
            }
            if (!fragment.isAdded()) {
                ft.add(mContainerId, fragment, strTabId);
            }
            ft.show(fragment);
            // Unlike plain commit, this does not throw if the activity state was already saved,
            // though the change may then be lost on restore.
            ft.commitAllowingStateLoss();
            setCurrentFragment(strTabId);
        }
    }


    public Fragment getCurrentFragment()
    {
        // Looked up by tag each time rather than kept as a reference, so it finds whatever
        // instance the fragment manager holds under that tag.
        return fragActivity.getSupportFragmentManager().findFragmentByTag(curTabId);
    }


    public String getCurrentFragmentTag()
    {
        return curTabId;
    }

    private void setCurrentFragment(String tabId)
    {
        curTabId = tabId;
    }
}
