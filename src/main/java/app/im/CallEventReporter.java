/*
 * Callbacks for reporting an error string or key/value pairs, two of them with a boolean flag.
 */
package app.im;

public interface CallEventReporter {
    void reportError(String err);

    void reportPair(String key, String val);

    void reportFlagged(String key, String val, boolean flag);

    void reportFlaggedPair(String key, String val, boolean flag);
}
