/*
 * An abstract plugin that PluginManager keeps in a list. Each plugin supplies an id, which
 * FragmentTab also uses as a fragment tag. It also supplies entry info with a name and resource
 * id, and the fragment to show when its entry is tapped. By default, a plugin has priority 1, is
 * visible only in the middle business type, and its three-argument onEnterClick returns null.
 */
package com.cyvolio.deepvoice.plugin.base;

import android.content.Context;
import android.support.v4.app.Fragment;

public abstract class IPlugin {

    /**
     * Label and resource id a plugin gives for its entry in one business type.
     */
    public static class PluginEnterInfo {
        public PluginEnterInfo() {
        }

        public PluginEnterInfo(String name, int resId) {
            this.mName = name;
            this.mResId = resId;
        }

        public String mName;
        public int mResId;
    }

    /**
     * A plain static field that is not final, so assigning it changes the default priority of
     * every plugin that does not override getPluginPriority.
     */
    public static int PLUGINPRIORITY_NORMAL = 1;

    /**
     * Has no duplicate check: registering the same plugin twice puts it in the list twice.
     */
    public void register() {
        PluginManager.getInstance().registerPlugin(this);
    }

    /**
     * PluginManager places higher values first when sorting plugins for a business type.
     */
    public int getPluginPriority(int businessType) {
        return PLUGINPRIORITY_NORMAL;
    }

    public abstract String getPluginId();

    public boolean isCanVisitInBusiness(int businessType) {
        if (businessType == PluginManager.BUSINESSTYPE_MAINVIEW_MIDDLE) {
            return true;
        }

        return false;
    }

    public abstract PluginEnterInfo getPluginEnterInfo(int businessType);

    public Fragment onEnterClick(Context context, int businessType, String businessContent) {
        return null;
    }
    public abstract Fragment onEnterClick(Context context, int businessType);
}
