package com.hihonor.sci;

/**
 * Loads the library's built-in TLS settings.
 */
public class SciDefaultTls {
    public static native int load();
}
