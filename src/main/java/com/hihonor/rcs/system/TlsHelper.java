/*
 * Single-method contract for loading a TLS setup, returning an int.
 */
package com.hihonor.rcs.system;

public interface TlsHelper {
    int load();
}
