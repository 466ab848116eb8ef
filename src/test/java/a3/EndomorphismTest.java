/*
 * Checks, on the secp256k1 curve, that the object built from the curve and the given beta and
 * lambda maps the generator to the same point as multiplying the generator by lambda.
 */
package a3;

import static org.junit.Assert.assertEquals;

import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.ec.CustomNamedCurves;
import org.bouncycastle.math.ec.ECPoint;
import org.junit.Test;

import java.math.BigInteger;

public class EndomorphismTest {
    @Test
    public void pointMapScalesXByBetaAndEqualsMultiplicationByLambda() {
        X9ECParameters secp256k1 = CustomNamedCurves.getByName("secp256k1");
        BigInteger beta = new BigInteger("7ae96a2b657c07106e64479eac3434e99cf0497512f58995c1396c28719501ee", 16);
        BigInteger lambda = new BigInteger("5363ad4cc05c30e0a5261c028812645a122e22ea20816678df02967c1b23bd72", 16);

        b_2 endomorphism = new b_2(secp256k1.getCurve(), new c_2(beta, lambda, null));

        ECPoint g = secp256k1.getG();
        // Both points are normalized first, so they are compared in affine coordinates and not by
        // their projective representation.
        assertEquals(g.multiply(lambda).normalize(), endomorphism.b.map(g).normalize());
    }
}
