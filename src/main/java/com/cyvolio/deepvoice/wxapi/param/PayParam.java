/*
 * A plain public field holder; each channel's subclass adds its own fields on top of app_id.
 */
package com.cyvolio.deepvoice.wxapi.param;

import com.cyvolio.deepvoice.net.NoObfuscationClassBase;

/**
 * Fields shared by every payment channel.
 */
public class PayParam extends NoObfuscationClassBase {
    public String app_id;
}
