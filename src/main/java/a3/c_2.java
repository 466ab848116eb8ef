/*
 * Holds two big integers and scalar-split parameters in final fields; a() returns the first, which
 * b_2 turns into a field element.
 */
package a3;

import java.math.BigInteger;

import org.bouncycastle.math.ec.endo.ScalarSplitParameters;

public class c_2
{
	public final BigInteger a;
	public final BigInteger b;
	public final ScalarSplitParameters c;
	
	public c_2(BigInteger modulus, BigInteger exponent, ScalarSplitParameters curve)
	{
		this.a = modulus;
		this.b = exponent;
		this.c = curve;
	}
	
	public BigInteger a()
	{
		return a;
	}
}
