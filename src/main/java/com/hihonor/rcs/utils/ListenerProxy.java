/*
 * Fans one interface call out to many listeners. createProxyListener returns a dynamic Proxy
 * implementing T whose handler invokes the same method, with the same arguments, on each
 * registered listener in registration order. Each call iterates a copy of the synchronized list,
 * so listeners added or removed during a callback affect only later calls. The proxy returns the
 * last listener's result, or null when none are registered.
 */
package com.hihonor.rcs.utils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ListenerProxy<T> {
    /**
     * add skips a listener that is already present by equals, so each one is notified once per
     * call.
     */
    private final List<T> listeners = Collections.synchronizedList(new ArrayList<T>());
    private final Class<T> listenerClass;

    public ListenerProxy(Class<T> listenerClass) {
        this.listenerClass = listenerClass;
    }

    public void add(T listener) {
        if (listeners != null && listeners.indexOf(listener) < 0) {
            listeners.add(listener);
        }
    }

    public T createProxyListener() {
        InvocationHandler handler = new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method,
                    Object[] args) throws Throwable {
                Object obj = null;
                // Copying before iterating keeps remove or add from inside a callback from
                // disturbing this dispatch.
                List<T> snapshot = new ArrayList<T>(listeners);
                if (method == null) {
                    return null;
                }
                Iterator<T> iterator = snapshot.iterator();
                while (true) {
                    if (!iterator.hasNext()) {
                        return obj;
                    }
                    Object listener = iterator.next();
                    try {
                        obj = method.invoke(listener, args);
                    } catch (InvocationTargetException e) {
                        // Rethrows the listener's own exception rather than the reflection
                        // wrapper; listeners after the failing one are not called.
                        throw e.getTargetException();
                    }
                }
            }
        };

        // listenerClass must be an interface, because Proxy.newProxyInstance rejects classes with
        // IllegalArgumentException.
        Object obj = Proxy.newProxyInstance(listenerClass.getClassLoader(),
                new Class[] {
                    listenerClass
                }, handler);

        return listenerClass.cast(obj);
    }

    public void remove(T listener) {
        listeners.remove(listener);
    }

    public void removeAll() {
        listeners.clear();
    }

}
