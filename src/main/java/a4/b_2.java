/*
 * Wraps SPHINCS+ public key parameters as a JCA PublicKey in X.509 SubjectPublicKeyInfo form. The
 * constructor and deserialization both decode through a(). Serialization writes the encoded
 * SubjectPublicKeyInfo bytes in place of the transient field. Equality and hashing compare the
 * parameters' encoding.
 */
package a4;

import java.io.IOException;
import java.security.Key;
import java.security.PublicKey;

import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.pqc.crypto.util.PublicKeyFactory;
import org.bouncycastle.pqc.crypto.util.SubjectPublicKeyInfoFactory;
import org.bouncycastle.pqc.legacy.sphincsplus.SPHINCSPlusPublicKeyParameters;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.Strings;

public class b_2
	implements PublicKey, Key
{
	/**
	 * Transient: readObject rebuilds it from the encoded bytes.
	 */
	public transient SPHINCSPlusPublicKeyParameters c;

	public b_2(final SubjectPublicKeyInfo keyInfo)
		throws IOException
	{
		a(keyInfo);
	}

	private static final long serialVersionUID = 1L;

	private void readObject(java.io.ObjectInputStream in)
		throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		byte[] enc = (byte[]) in.readObject();
		this.a(SubjectPublicKeyInfo.getInstance(enc));
	}

	private void writeObject(java.io.ObjectOutputStream out)
		throws IOException
	{
		out.defaultWriteObject();
		out.writeObject(this.getEncoded());
	}

	public final void a(final SubjectPublicKeyInfo keyInfo)
		throws IOException
	{
		// Throws ClassCastException if the key info decodes to another parameter type.
		this.c = (SPHINCSPlusPublicKeyParameters)PublicKeyFactory.createKey(keyInfo);
	}

	public boolean equals(final Object o)
	{
		if (o == this)
		{
			return true;
		}

		if (o instanceof b_2)
		{
			b_2 other = (b_2)o;

			return Arrays.areEqual(this.c.getEncoded(), other.c.getEncoded());
		}

		return false;
	}

	public final String getAlgorithm()
	{
		// Upper-cases the parameter set name taken from the key parameters.
		return Strings.toUpperCase(this.c.getParameters().getName());
	}

	public byte[] getEncoded()
	{
		try
		{
			// An IOException during encoding yields null.
			return SubjectPublicKeyInfoFactory.createSubjectPublicKeyInfo(this.c).getEncoded();
		}
		catch (IOException e)
		{
			return null;
		}
	}

	public String getFormat()
	{
		return "X.509";
	}

	public int hashCode()
	{
		return Arrays.hashCode(this.c.getEncoded());
	}
}
