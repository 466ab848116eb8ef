package ids;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.bc.BCObjectIdentifiers;

/**
 * The Falcon key identifiers that keys.KeyFactoryImpl accepts. BouncyCastle's key converters
 * decode the first four; the padded variants are accepted by the factory and then rejected by the
 * converter as an unknown key.
 */
public final class AlgorithmIds {
    public static final ASN1ObjectIdentifier firstSupportedId = BCObjectIdentifiers.falcon_512;
    public static final ASN1ObjectIdentifier secondSupportedId = BCObjectIdentifiers.falcon_1024;
    public static final ASN1ObjectIdentifier thirdSupportedId = BCObjectIdentifiers.old_falcon_512;
    public static final ASN1ObjectIdentifier fourthSupportedId = BCObjectIdentifiers.old_falcon_1024;
    public static final ASN1ObjectIdentifier fifthSupportedId = BCObjectIdentifiers.falcon_padded_512;
    public static final ASN1ObjectIdentifier sixthSupportedId = BCObjectIdentifiers.falcon_padded_1024;

    private AlgorithmIds() {
    }
}
