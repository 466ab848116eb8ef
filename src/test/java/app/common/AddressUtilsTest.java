/*
 * Fixes how AddressUtils normalizes phone numbers, builds and inspects SIP URIs, masks numbers and
 * addresses for display, and splits comma-separated lists. Inputs that can be rejected give an
 * empty Optional.
 */
package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Optional;

@RunWith(RobolectricTestRunner.class)
public class AddressUtilsTest {
    @Test
    public void normalizesNumbersAndRejectsServiceAndTollFreeCodes() {
        assertEquals(Optional.of("2125551234"), AddressUtils.normalizePhoneNumber("(212) 555-1234"));
        // An 11-digit number that starts with 1 gets a leading plus, and the next case swaps the
        // 011 prefix for a plus; both give +12125551234.
        assertEquals(Optional.of("+12125551234"), AddressUtils.normalizePhoneNumber("12125551234"));
        assertEquals(Optional.of("+12125551234"), AddressUtils.normalizePhoneNumber("01112125551234"));
        // A star code, a toll-free +1800 number and a five-digit number are each rejected with an
        // empty result.
        assertEquals(Optional.empty(), AddressUtils.normalizePhoneNumber("*21"));
        assertEquals(Optional.empty(), AddressUtils.normalizePhoneNumber("+18001234567"));
        assertEquals(Optional.empty(), AddressUtils.normalizePhoneNumber("12345"));
    }

    @Test
    public void sipUriKeepsDomainAndFiltersUserPart() {
        // The space in the user part is dropped and an empty user part is rejected. Extraction
        // keeps everything between the scheme and the last at-sign.
        assertEquals(Optional.of("sip:ab@x.org"), AddressUtils.toSipUri("sip:a b@x.org"));
        assertEquals(Optional.empty(), AddressUtils.toSipUri("sip:@x.org"));
        assertEquals(Optional.of("a@b"), AddressUtils.extractUserPart("sip:a@b@c"));
        assertTrue(AddressUtils.isBotplatformUri("sip:bot@botplatform.example"));
        // A tel: address is not recognized even though its text contains botplatform.
        assertFalse(AddressUtils.isBotplatformUri("tel:+123@botplatform"));
    }

    @Test
    public void masksKeepThreeCharactersAtEachEnd() {
        // Ten digits keep 555 and 567 with four stars between them. Six digits leave nothing
        // between the two kept ends and give an empty string.
        assertEquals("555****567", AddressUtils.maskNumber("5551234567"));
        assertEquals("", AddressUtils.maskNumber("123456"));
        // The leading angle bracket is dropped and only the user part is masked. A tel: address
        // comes back unchanged.
        assertEquals("sip:861*******678@ims.example", AddressUtils.maskSipAddress("<sip:8613812345678@ims.example"));
        assertEquals("tel:+8613812345678", AddressUtils.maskSipAddress("tel:+8613812345678"));
    }

    @Test
    public void csvListsDropTrailingEmptyEntries() {
        // The trailing comma adds no empty entry, and an empty input gives an empty Optional, not
        // an empty list.
        assertEquals(Optional.of(Arrays.asList("+861", "+862")), AddressUtils.splitCsv("+861,+862,"));
        assertEquals(Optional.empty(), AddressUtils.splitCsv(""));
    }
}
