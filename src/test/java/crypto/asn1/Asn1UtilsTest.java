/*
 * Checks Asn1Utils.unwrapAsnValue on DER bytes. The content of an OCTET STRING is parsed as the
 * ASN.1 object inside it, here an INTEGER. An outer object of another type ends in a
 * ClassCastException.
 */
package crypto.asn1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DEROctetString;
import org.junit.Test;

import java.io.IOException;

public class Asn1UtilsTest {
    @Test
    public void unwrapsObjectInsideOctetString() throws IOException {
        byte[] wrapped = new DEROctetString(new ASN1Integer(1234)).getEncoded();
        assertEquals(new ASN1Integer(1234), Asn1Utils.unwrapAsnValue(wrapped));
    }

    @Test
    public void outerObjectThatIsNoOctetStringIsRejected() throws IOException {
        byte[] plain = new ASN1Integer(7).getEncoded();
        assertThrows(ClassCastException.class, () -> Asn1Utils.unwrapAsnValue(plain));
    }
}
