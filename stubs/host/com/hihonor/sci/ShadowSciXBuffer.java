package com.hihonor.sci;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the native SCI library's key/value buffers (SciXBuffer): a table of handles, each
 * holding the values added under each field key, in order.
 */
@DoNotInstrument
@Implements(value = SciXBuffer.class, isInAndroidSdk = false)
public class ShadowSciXBuffer {
    static final class State {
        long nextHandle = 1;
        final Map<Long, Map<Integer, List<Object>>> buffers = new HashMap<>();
    }

    private static State st() {
        return SciStandIn.state(State.class);
    }

    /**
     * Makes a buffer and returns its handle.
     */
    static long create() {
        State st = st();
        synchronized (st) {
            long handle = st.nextHandle++;
            st.buffers.put(handle, new HashMap<Integer, List<Object>>());
            return handle;
        }
    }

    /**
     * Makes a buffer holding the given field keys and values (key, value, key, value...).
     */
    static long create(Object... fields) {
        long handle = create();
        for (int i = 0; i + 1 < fields.length; i += 2) {
            add(handle, (Integer) fields[i], fields[i + 1]);
        }
        return handle;
    }

    static int add(long handle, int field, Object value) {
        State st = st();
        synchronized (st) {
            Map<Integer, List<Object>> buffer = st.buffers.get(handle);
            if (buffer == null) {
                return 1;
            }
            List<Object> values = buffer.get(field);
            if (values == null) {
                values = new ArrayList<>();
                buffer.put(field, values);
            }
            values.add(value);
            return 0;
        }
    }

    /**
     * The index-th value of the field, or null.
     */
    static Object get(long handle, int field, int index) {
        State st = st();
        synchronized (st) {
            Map<Integer, List<Object>> buffer = st.buffers.get(handle);
            List<Object> values = buffer == null ? null : buffer.get(field);
            return values == null || index < 0 || index >= values.size() ? null : values.get(index);
        }
    }

    /**
     * A copy of the buffer's fields (each with its values), or null for an unknown handle.
     */
    static Map<Integer, List<Object>> fields(long handle) {
        State st = st();
        synchronized (st) {
            Map<Integer, List<Object>> buffer = st.buffers.get(handle);
            return buffer == null ? null : new HashMap<>(buffer);
        }
    }

    static int delete(long handle) {
        State st = st();
        synchronized (st) {
            return st.buffers.remove(handle) != null ? 0 : 1;
        }
    }

    @Implementation
    protected static long XBufCreateNative(String name) {
        return create();
    }

    @Implementation
    protected static int XBufDeleteNative(long xBuffer) {
        return delete(xBuffer);
    }

    @Implementation
    protected static int XBufAddStrNative(long xBuffer, int field, String value) {
        return add(xBuffer, field, value);
    }

    @Implementation
    protected static int XBufAddIntNative(long xBuffer, int field, int value) {
        return add(xBuffer, field, value);
    }

    @Implementation
    protected static int XBufAddUIntNative(long xBuffer, int field, int value) {
        return add(xBuffer, field, value & 0xFFFFFFFFL);
    }

    @Implementation
    protected static int XBufAddLongNative(long xBuffer, int field, long value) {
        return add(xBuffer, field, value);
    }

    @Implementation
    protected static int XBufAddBoolNative(long xBuffer, int field, boolean value) {
        return add(xBuffer, field, value);
    }

    @Implementation
    protected static int XBufGetFiledIntXNative(long xBuffer, int field, int index, int defValue) {
        Object value = get(xBuffer, field, index);
        return value == null ? defValue : (int) asLong(value, defValue);
    }

    @Implementation
    protected static long XBufGetFiledLongXNative(long xBuffer, int field, int index, long defValue) {
        Object value = get(xBuffer, field, index);
        return value == null ? defValue : asLong(value, defValue);
    }

    private static long asLong(Object value, long defValue) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        }
        try {
            return Long.parseLong(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }
}
