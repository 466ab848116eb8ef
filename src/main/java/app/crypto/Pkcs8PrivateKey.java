/*
 * Wraps a SPHINCS+ private key as a java.security.PrivateKey that is built from, and re-encoded
 * to, a PKCS#8 PrivateKeyInfo. loadKey fills both transient fields, and the constructor and
 * deserialization both go through it. getEncoded rebuilds the PKCS#8 bytes from those fields, and
 * writeObject stores those same bytes.
 */
package app.crypto;

import org.bouncycastle.pqc.legacy.sphincsplus.SPHINCSPlusPrivateKeyParameters;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.Key;
import java.security.PrivateKey;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;

import org.bouncycastle.util.Strings;
import org.bouncycastle.util.Arrays;

import org.bouncycastle.pqc.crypto.util.PrivateKeyFactory;
import org.bouncycastle.pqc.crypto.util.PrivateKeyInfoFactory;

import org.bouncycastle.asn1.ASN1Set;

public class Pkcs8PrivateKey implements PrivateKey, Key {

    private static final long serialVersionUID = 1;
    public transient SPHINCSPlusPrivateKeyParameters privateKeyInfo;
    /**
     * Holds the PrivateKeyInfo attributes, which are passed back when encoding so they survive an
     * encode-decode round trip.
     */
    public transient ASN1Set algorithmId;

    public Pkcs8PrivateKey(PrivateKeyInfo privateKeyInfo) throws IOException {
        loadKey(privateKeyInfo);
    }

    // The key is serialized as its PKCS#8 encoding.
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Reads the bytes that writeObject wrote after the default fields and rebuilds both
        // transient fields from them.
        loadKey(PrivateKeyInfo.getInstance((byte[]) in.readObject()));
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(getEncoded());
    }

    public final void loadKey(PrivateKeyInfo privateKeyInfo) throws IOException {
        this.algorithmId = privateKeyInfo.getAttributes();
        // The cast throws ClassCastException when the info holds any key type other than SPHINCS+.
        this.privateKeyInfo = (SPHINCSPlusPrivateKeyParameters) PrivateKeyFactory.createKey(privateKeyInfo);
    }

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof Pkcs8PrivateKey)) {
            return false;
        }
        Pkcs8PrivateKey otherKey = (Pkcs8PrivateKey) o;
        // Compares only the raw parameter encoding, so keys that differ only in attributes are
        // equal; hashCode uses the same bytes to stay consistent with this.
        return Arrays.areEqual(this.privateKeyInfo.getEncoded(), otherKey.privateKeyInfo.getEncoded());
    }

    public final String getAlgorithm() {
        return Strings.toUpperCase(this.privateKeyInfo.getParameters().getName());
    }

    public byte[] getEncoded() {
        try {
            return PrivateKeyInfoFactory.createPrivateKeyInfo(this.privateKeyInfo, this.algorithmId).getEncoded();
        } catch (IOException e) {
            // Encoding failures are returned as null rather than thrown.
            return null;
        }
    }

    public String getFormat() {
        return "PKCS#8";
    }

    public int hashCode() {
        return Arrays.hashCode(this.privateKeyInfo.getEncoded());
    }
}
