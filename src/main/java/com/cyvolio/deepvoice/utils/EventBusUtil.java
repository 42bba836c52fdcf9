/*
 * Wraps the default EventBus so callers can register and unregister without tracking whether they
 * already did.
 */
package com.cyvolio.deepvoice.utils;

import de.greenrobot.event.EventBus;

/**
 * Registers subscribers with the default EventBus. Registering a subscriber twice does nothing.
 */
public class EventBusUtil {

    public static void resgisterEventBus(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unResgisterEventBus(Object subscriber) {
        // Unregistering an object that was never registered is skipped in the same way.
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }
}
