/*
 * Stand-in for the Umeng push SDK's register callback (the real SDK cannot load in this JVM).
 */
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String s, String s1);
}
