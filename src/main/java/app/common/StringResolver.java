/*
 * Contract for turning a string key into its resolved string value.
 */
package app.common;

public interface StringResolver {
    String resolve(String key);
}
