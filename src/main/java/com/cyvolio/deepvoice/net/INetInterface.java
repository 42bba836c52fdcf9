/*
 * Contract for network jobs that can be started and cancelled.
 */
package com.cyvolio.deepvoice.net;

/**
 * 网络启动接口
 */

public interface INetInterface {
    void start();

    void cancel();
}
