/*
 * Builds a JDK dynamic proxy that wraps every call on a target with the advice hooks and rethrows
 * the target's own exceptions unwrapped.
 */
package com.cyvolio.deepvoice.proxy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Wraps a target in a dynamic proxy over the interfaces its class declares directly; every call
 * through the proxy runs between advice.beforeMethod and advice.afterMethod.
 */
public class ProxyFactory {

    public static Object getProxy(final Object target, final Advice advice) {
        // Uses the target class's loader; the proxy can only be cast to those declared interfaces,
        // never to the target's class.
        return Proxy.newProxyInstance(target.getClass().getClassLoader(),
                target.getClass().getInterfaces(), new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        advice.beforeMethod();
                        try {
                            return method.invoke(target, args);
                        } catch (InvocationTargetException e) {
                            // Rethrows what the target threw instead of the reflective wrapper, so
                            // callers see the same exception as with a direct call.
                            throw e.getCause();
                        } finally {
                            // afterMethod runs on both return and throw; if beforeMethod throws,
                            // neither the target nor afterMethod runs.
                            advice.afterMethod();
                        }
                    }
                });
    }
}
