package com.hihonor.sci;

/**
 * Key/value buffers of the SCI library, addressed by a handle. A field key may hold several
 * values; the getters take the index of the value and return the given default when it is absent.
 */
public class SciXBuffer {
    /**
     * Returns the handle of a new buffer, or 0 when none could be made.
     */
    public static native long XBufCreateNative(String name);

    public static native int XBufDeleteNative(long xBuffer);

    public static native int XBufAddStrNative(long xBuffer, int field, String value);

    public static native int XBufAddIntNative(long xBuffer, int field, int value);

    public static native int XBufAddUIntNative(long xBuffer, int field, int value);

    public static native int XBufAddLongNative(long xBuffer, int field, long value);

    public static native int XBufAddBoolNative(long xBuffer, int field, boolean value);

    public static native int XBufGetFiledIntXNative(long xBuffer, int field, int index, int defValue);

    public static native long XBufGetFiledLongXNative(long xBuffer, int field, int index, long defValue);
}
