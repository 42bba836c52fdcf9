/*
 * Records wall-clock timestamps around a call and logs start, end and elapsed milliseconds.
 * afterMethod's elapsed value is only meaningful after beforeMethod ran on the same instance.
 */
package com.cyvolio.deepvoice.proxy;

import com.cyvolio.deepvoice.utils.XLLog;

public class Advice {

    long beginTime;
    long endTime;

    public void beforeMethod() {
        beginTime = System.currentTimeMillis();
        XLLog.d("before Method, time = " + beginTime);
    }

    public void afterMethod() {
        endTime = System.currentTimeMillis();
        XLLog.d("after Method, time = " + endTime +", elapse time = " + (endTime-beginTime));
    }
}
