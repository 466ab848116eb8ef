/*
 * Pairs a c_2 parameter set with a point map that scales x-coordinates by a curve field element.
 */
package a3;

import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECPointMap;
import org.bouncycastle.math.ec.ScaleXPointMap;

public class b_2
	implements a_2
{
	
	public final c_2 a;
	public final ECPointMap b;
	
	public b_2(ECCurve signer2, c_2 params)
	{
		this.a = params;
		// The scale factor is params.a() turned into an element of the curve's field.
		this.b = new ScaleXPointMap(signer2.fromBigInteger(params.a()));
	}
}
