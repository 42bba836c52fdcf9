/*
 * Provides the personal tab as a plugin entry that exists only for the BUSINESSTYPE_MAINVIEW_RIGHT
 * business type. For that type it supplies an icon with an empty title, reports itself as
 * visitable and builds the fragment; for any other type it returns null or false.
 */
package com.cyvolio.deepvoice.plugin;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.cyvolio.deepvoice.R;
import com.cyvolio.deepvoice.plugin.base.IPlugin;
import com.cyvolio.deepvoice.plugin.base.PluginManager;

public class PersonalPlugin extends IPlugin {

    @Override
    public String getPluginId() {
        return "PersonalPlugin";
    }

    @Override
    public PluginEnterInfo getPluginEnterInfo(int businessType) {
        if (businessType == PluginManager.BUSINESSTYPE_MAINVIEW_RIGHT) {
            return new PluginEnterInfo(
                    "",
                    R.drawable.icon_plugin_personal_tab);
        }
        return null;
    }

    @Override
    public boolean isCanVisitInBusiness(int businessType) {
        return businessType == PluginManager.BUSINESSTYPE_MAINVIEW_RIGHT;
    }

    @Override
    public Fragment onEnterClick(Context context, int businessType) {
        // Each enter click creates a new PersonalFragment; no instance is reused here.
        if (businessType == PluginManager.BUSINESSTYPE_MAINVIEW_RIGHT) {
            return PersonalFragment.newInstance();
        }
        return null;
    }

}
