/*
 * A lazily created singleton that holds plugins in the order they were registered. init registers
 * four fixed plugins once. Lookups return the first plugin with a given id, or all plugins visible
 * in a business type, sorted with the highest priority first.
 */
package com.cyvolio.deepvoice.plugin.base;

import android.text.TextUtils;

import com.cyvolio.deepvoice.plugin.MainPlugin;
import com.cyvolio.deepvoice.plugin.PersonalPlugin;
import com.cyvolio.deepvoice.plugin.PlayerPlugin;
import com.cyvolio.deepvoice.plugin.RecentPlugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class PluginManager {

    private static String TAG = PluginManager.class.getSimpleName();
    public static int BUSINESSTYPE_MAINVIEW_LEFT = 0;
    public static int BUSINESSTYPE_MAINVIEW_RIGHT = 1;
    public static int BUSINESSTYPE_MAINVIEW_MIDDLE = 2;
    public static int BUSINESSTYPE_MAINVIEW_MIDDLE_EXT = 3;

    /**
     * volatile lets the double-checked lookup in getInstance see a fully built instance without
     * taking the lock on every call.
     */
    private static volatile PluginManager mInstance;
    private ArrayList<IPlugin> mPluginList;
    private boolean bInit = false;

    private PluginManager() {
        mPluginList = new ArrayList<>();
    }

    public static PluginManager getInstance() {
        if (null == mInstance) {
            synchronized (PluginManager.class) {
                if (null == mInstance) {
                    mInstance = new PluginManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Later calls return at once through bInit; the registration order below, Recent, Personal,
     * Main and then Player, becomes the list order.
     */
    public void init() {
        if (bInit) {
            return;
        }
        bInit = true;
        RecentPlugin recentPlugin = new RecentPlugin();
        recentPlugin.register();
        PersonalPlugin personalPlugin = new PersonalPlugin();
        personalPlugin.register();
        MainPlugin mainPlugin = new MainPlugin();
        mainPlugin.register();
        PlayerPlugin playerPlugin = new PlayerPlugin();
        playerPlugin.register();

    }

    /**
     * Returns the live list itself, so callers see later registrations and any change they make to
     * it.
     */
    public ArrayList<IPlugin> getPluginList() {
        return mPluginList;
    }

    public void registerPlugin(IPlugin plugin) {
        mPluginList.add(plugin);
    }

    /**
     * A null or empty id returns null without scanning the list; otherwise the first plugin whose
     * id matches is returned.
     */
    public IPlugin getPluginsById(String pluginId) {
        if (TextUtils.isEmpty(pluginId)) {
            return null;
        }
        for (final IPlugin iPlugin : mPluginList) {
            if (TextUtils.equals(pluginId, iPlugin.getPluginId())) {
                return iPlugin;
            }
        }
        return null;
    }

    public ArrayList<IPlugin> getPluginByBusinessType(final int businessType) {
        ArrayList<IPlugin> result = new ArrayList<>();
        for (final IPlugin iPlugin : mPluginList) {
            if (iPlugin.isCanVisitInBusiness(businessType)) {
                result.add(iPlugin);
            }
        }
        // Collections.sort is stable, so plugins with equal priority keep their registration
        // order. With priorities 1 and 3, the comparator returns 1 for (1, 3), so the priority-3
        // plugin comes first.
        Collections.sort(result, new Comparator<IPlugin>(){
            public int compare(IPlugin lhs, IPlugin rhs) {
                return lhs.getPluginPriority(businessType) > rhs.getPluginPriority(businessType) ? -1 :
                        lhs.getPluginPriority(businessType) < rhs.getPluginPriority(businessType) ? 1 : 0;
            }
        });
        return result;
    }

}
