/*
 * Logs the interfaces ArrayList declares directly. It then wraps a new list with
 * ProxyFactory.getProxy and an Advice, casts the result to Collection, and calls add three times
 * and clear through it.
 */
package com.cyvolio.deepvoice.proxy;

import com.cyvolio.deepvoice.utils.XLLog;

import java.util.ArrayList;
import java.util.Collection;

public class ProxyTest {

    public static void test() {
        ArrayList target = new ArrayList();
        Class[] interfaces = target.getClass().getInterfaces();
        for (Class i : interfaces) {
            XLLog.d("interfaces name: " + i.getCanonicalName());
        }

        Collection proxy = (Collection) ProxyFactory.getProxy(target, new Advice());
        proxy.add("ddd");
        proxy.add("jjj");
        proxy.add("zzz");
        proxy.clear();
    }
}
