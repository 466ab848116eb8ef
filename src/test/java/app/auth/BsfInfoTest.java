/*
 * Fills a BsfInfo with an identifier, a lifetime, both halves of the combined key and some key
 * material, then checks isAvailable. Lifetimes far in the future count, whether they end in Z,
 * carry an offset or have no zone. A lifetime in the past does not count, and neither does a
 * string that does not parse.
 */
package app.auth;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A bootstrapping (GBA) key is used while its BSF lifetime (xs:dateTime) lies ahead.
 */
@RunWith(RobolectricTestRunner.class)
public class BsfInfoTest {
    private static BsfInfo bootstrapped(String lifetime) {
        BsfInfo info = new BsfInfo();
        info.update("btid@bsf.example", lifetime);
        info.combineKeys(new byte[] {1, 2}, new byte[] {3, 4});
        info.setKeyMaterial(new byte[] {5});
        return info;
    }

    @Test
    public void keyIsAvailableUntilItsLifetimeEnds() {
        assertTrue(bootstrapped("2999-01-01T00:00:00Z").isAvailable());
        assertTrue(bootstrapped("2999-01-01T00:00:00+08:00").isAvailable());
        assertTrue(bootstrapped("2999-01-01T00:00:00").isAvailable());
        assertFalse(bootstrapped("2001-01-01T00:00:00Z").isAvailable());
        // A lifetime that is not a valid xs:dateTime makes the key unavailable instead of
        // throwing.
        assertFalse(bootstrapped("tomorrow").isAvailable());
    }

    @Test
    public void keyNeedsBothHalvesOfTheCombinedKey() {
        BsfInfo info = bootstrapped("2999-01-01T00:00:00Z");
        // One empty half is enough to make a key with a valid lifetime unavailable.
        info.combineKeys(new byte[] {1}, new byte[0]);
        assertFalse(info.isAvailable());
    }
}
