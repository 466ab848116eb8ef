// Stand-in for the vendor system's com.hihonor.android.util.NoExtAPIException: the unchecked exception the
// vendor's extension APIs throw when the device lacks the extension.
package com.hihonor.android.util;

public class NoExtAPIException extends RuntimeException {
    public NoExtAPIException(String message) {
        super(message);
    }
}
