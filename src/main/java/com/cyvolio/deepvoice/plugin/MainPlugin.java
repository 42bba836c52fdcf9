/*
 * Registers the main tab as a plugin. For BUSINESSTYPE_MAINVIEW_MIDDLE it supplies an entry with
 * an empty label and the main tab icon, and it returns a new MainFragment on click. For any other
 * business type both methods return null.
 */
package com.cyvolio.deepvoice.plugin;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.cyvolio.deepvoice.R;
import com.cyvolio.deepvoice.plugin.base.IPlugin;
import com.cyvolio.deepvoice.plugin.base.PluginManager;

public class MainPlugin extends IPlugin {

    @Override
    public String getPluginId() {
        return "MainPlugin";
    }

    @Override
    public PluginEnterInfo getPluginEnterInfo(int businessType) {
        if (businessType == PluginManager.BUSINESSTYPE_MAINVIEW_MIDDLE)
            return new PluginEnterInfo("", R.drawable.icon_plugin_main_tab);
        else
            return null;
    }

    @Override
    public Fragment onEnterClick(Context context, int businessType) {
        if (businessType == PluginManager.BUSINESSTYPE_MAINVIEW_MIDDLE) {
            // Each click creates a new MainFragment instance.
            return MainFragment.newInstance();
        } else {
            return null;
        }
    }
}
