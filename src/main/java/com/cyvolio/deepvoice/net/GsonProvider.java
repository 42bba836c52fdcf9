/*
 * Lazy, synchronized singleton wrapping one Gson built with default settings; every getGson call
 * returns that same instance.
 */
package com.cyvolio.deepvoice.net;

import com.google.gson.Gson;

/**
 * 全局共用的Gson实例
 */
public class GsonProvider {

    private static GsonProvider sInstance;

    private final Gson gson;

    private GsonProvider() {
        gson = new Gson();
    }

    public static synchronized GsonProvider getInstance() {
        if (sInstance == null) {
            sInstance = new GsonProvider();
        }
        return sInstance;
    }

    public Gson getGson() {
        return gson;
    }
}
