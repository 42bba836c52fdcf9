/*
 * Defines the "RecentPlugin" plugin, which serves only the main view's left business type. For
 * that type it offers an entry with an empty title and the recent-tab icon, reports itself as
 * visitable, and builds a LocalFileRecentFragment on click. For any other type it returns null or
 * false.
 */
package com.cyvolio.deepvoice.plugin;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.cyvolio.deepvoice.R;
import com.cyvolio.deepvoice.plugin.base.IPlugin;
import com.cyvolio.deepvoice.plugin.base.PluginManager;

public class RecentPlugin extends IPlugin {


    @Override
    public String getPluginId() {
        return "RecentPlugin";
    }

    @Override
    public PluginEnterInfo getPluginEnterInfo(int type) {
        if (type == PluginManager.BUSINESSTYPE_MAINVIEW_LEFT) {
            return new PluginEnterInfo("", R.drawable.icon_plugin_recent_tab);
        }
        return null;
    }

    @Override
    public boolean isCanVisitInBusiness(int type) {
        if (type  == PluginManager.BUSINESSTYPE_MAINVIEW_LEFT) {
            return true;
        }
        return false;
    }

    @Override
    public Fragment onEnterClick(Context context, int type) {
        if (type  == PluginManager.BUSINESSTYPE_MAINVIEW_LEFT) {
            return  LocalFileRecentFragment.newInstance();

        }
        return null;
    }
}
