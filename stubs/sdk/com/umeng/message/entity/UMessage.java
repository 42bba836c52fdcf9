/*
 * Stand-in for the Umeng push SDK's message (com.umeng.sdk:push cannot load in this JVM: VerifyError).
 * Only the members the app reads.
 */
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

public class UMessage {
    /** Body of a custom message. */
    public String custom;
    /** Extra key/value pairs of a notification. */
    public Map<String, String> extra = new HashMap<String, String>();
}
