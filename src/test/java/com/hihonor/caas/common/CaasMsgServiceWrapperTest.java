/*
 * Binds a dynamic proxy of ICaasMsgService through Robolectric and calls each public instance
 * method of CaasMsgServiceWrapper by reflection with generated arguments. Each call must reach the
 * service exactly once, with the same name and arguments, and hand back its result. A second test
 * calls the same methods on a wrapper made from a null binder and checks the fallback for each
 * return type. answer and argument supply values keyed by type.
 */
package com.hihonor.caas.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import com.hihonor.hnvoipservice.ICaasMsgService;
import com.hihonor.rcs.commonInterface.metadata.Capabilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CaasMsgServiceWrapperTest {
    private final Capabilities capabilities = new Capabilities();

    /**
     * The proxy returns this value, and the first test expects the wrapper to pass it through
     * unchanged; other types, void included, get null.
     */
    private Object answer(Class<?> type) {
        if (type == String.class) {
            return "answer";
        } else if (type == int.class) {
            return 42;
        } else if (type == boolean.class) {
            return true;
        } else if (type == String[].class) {
            return new String[] {"answer"};
        } else if (type == Capabilities.class) {
            return capabilities;
        }
        return null;
    }

    /**
     * Values depend on position, so a wrapper that swaps two String, int, long or double
     * parameters forwards different values and fails the comparison. Any type not listed gets a
     * CaasMsgCallbackStub, and invoke rejects it if the parameter cannot take one.
     */
    private static Object argument(Class<?> type, int index) {
        if (type == String.class) {
            return "arg" + index;
        } else if (type == int.class) {
            return index;
        } else if (type == long.class) {
            return (long) index;
        } else if (type == double.class) {
            return index + 0.5;
        } else if (type == boolean.class) {
            return true;
        } else if (type == List.class) {
            return Collections.singletonList("arg" + index);
        } else if (type == Bundle.class) {
            return new Bundle();
        }
        return new CaasMsgCallbackStub();
    }

    private static List<Method> wrapperCalls() {
        List<Method> calls = new ArrayList<>();
        // getDeclaredMethods leaves out inherited methods, and the public, non-static filter drops
        // private helpers and static factories such as asInterface.
        for (Method method : CaasMsgServiceWrapper.class.getDeclaredMethods()) {
            if (Modifier.isPublic(method.getModifiers()) && !Modifier.isStatic(method.getModifiers())) {
                calls.add(method);
            }
        }
        return calls;
    }

    private static Object[] arguments(Method method) {
        Class<?>[] types = method.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            args[i] = argument(types[i], i);
        }
        return args;
    }

    @Test
    public void wrapperForwardsEveryCallToTheBoundService() throws Exception {
        List<Object[]> received = new ArrayList<>();
        ICaasMsgService service = (ICaasMsgService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ICaasMsgService.class}, (proxy, method, args) -> {
                    // A method with no parameters reaches the handler with null args, so they are
                    // stored as an empty array and still compare equal to the generated ones.
                    received.add(new Object[] {method.getName(), args == null ? new Object[0] : args});
                    return answer(method.getReturnType());
                });
        Binder binder = new Binder();
        // attachInterface makes a local-interface lookup for the ICaasMsgService descriptor on
        // this binder return the proxy itself.
        binder.attachInterface(service, ICaasMsgService.class.getName());
        Application application = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(HwVoipConfig.CAAS_SERVICE_VOIP_INTENTS_ACTION)
                .setPackage(HwVoipConfig.CAAS_SERVICE_VOIP_PACKAGE_NAME);
        // Robolectric hands this binder to a connection bound with an equal intent; the component
        // name is only what onServiceConnected receives.
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(HwVoipConfig.CAAS_SERVICE_VOIP_PACKAGE_NAME, "CaasService"), binder);
        CaasMsgServiceWrapper[] wrapper = new CaasMsgServiceWrapper[1];
        application.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                wrapper[0] = CaasMsgServiceWrapper.asInterface(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // onServiceConnected is delivered through the main looper, so the wrapper is set only
        // after idling it.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(wrapper[0]);

        for (Method call : wrapperCalls()) {
            Object[] args = arguments(call);
            received.clear();

            Object result = call.invoke(wrapper[0], args);

            assertEquals(call.getName(), 1, received.size());
            assertEquals(call.getName(), received.get(0)[0]);
            assertArrayEquals(call.getName(), args, (Object[]) received.get(0)[1]);
            // assertEquals on arrays compares identity, and answer builds a new array on each
            // call, so String[] results are compared by content.
            if (call.getReturnType() == String[].class) {
                assertArrayEquals((Object[]) answer(String[].class), (Object[]) result);
            } else {
                assertEquals(call.getName(), answer(call.getReturnType()), result);
            }
        }
    }

    @Test
    public void unboundWrapperAnswersWithFallbacks() throws Exception {
        // A null binder gives a wrapper with no service behind it, and each method must still
        // return without throwing.
        CaasMsgServiceWrapper wrapper = CaasMsgServiceWrapper.asInterface(null);

        for (Method call : wrapperCalls()) {
            Object result = call.invoke(wrapper, arguments(call));
            Class<?> type = call.getReturnType();
            if (type == String.class) {
                assertEquals(call.getName(), "", result);
            } else if (type == int.class) {
                assertEquals(call.getName(), -1, result);
            } else if (type == boolean.class) {
                assertEquals(call.getName(), false, result);
            } else if (type == String[].class) {
                assertEquals(0, ((String[]) result).length);
            } else {
                // invoke returns null for void methods, and object types such as Capabilities fall
                // back to null too, so both land here.
                assertNull(call.getName(), result);
            }
        }
    }
}
