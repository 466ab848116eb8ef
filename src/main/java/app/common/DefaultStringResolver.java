/*
 * Resolves each key by passing it straight to ConfigReader.readValue and returning the result.
 */
package app.common;

public class DefaultStringResolver implements StringResolver {
    @Override
    public String resolve(String key) {
        return ConfigReader.readValue(key);
    }
}
