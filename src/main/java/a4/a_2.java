/*
 * Wraps SPHINCS+ private key parameters as a JCA PrivateKey in PKCS#8 form. The constructor and
 * deserialization both go through a(), which keeps the PrivateKeyInfo attributes and decodes the
 * key parameters. Serialization writes the encoded PrivateKeyInfo bytes in place of the transient
 * fields and rebuilds them on read. Equality and hashing use only the parameters' own encoding.
 */
package a4;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.Key;
import java.security.PrivateKey;

import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.pqc.crypto.util.PrivateKeyFactory;
import org.bouncycastle.pqc.crypto.util.PrivateKeyInfoFactory;
import org.bouncycastle.pqc.legacy.sphincsplus.SPHINCSPlusPrivateKeyParameters;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.Strings;

public class a_2
	implements PrivateKey, Key
{
	/**
	 * Transient: a() restores it from the encoded bytes that writeObject stores.
	 */
	public transient SPHINCSPlusPrivateKeyParameters c;
	public transient ASN1Set d;

	public a_2(final PrivateKeyInfo keyInfo)
		throws IOException
	{
		a(keyInfo);
	}

	private static final long serialVersionUID = 1L;

	private void readObject(ObjectInputStream in)
		throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		byte[] enc = (byte[]) in.readObject();
		this.a(PrivateKeyInfo.getInstance(enc));
	}

	private void writeObject(ObjectOutputStream out)
		throws IOException
	{
		out.defaultWriteObject();
		out.writeObject(this.getEncoded());
	}

	public final void a(final PrivateKeyInfo keyInfo)
		throws IOException
	{
		this.d = keyInfo.getAttributes();
		// Throws ClassCastException if the key info decodes to another parameter type.
		this.c = (SPHINCSPlusPrivateKeyParameters)PrivateKeyFactory.createKey(keyInfo);
	}

	public boolean equals(final Object o)
	{
		if (o == this)
		{
			return true;
		}

		if (o instanceof a_2)
		{
			a_2 other = (a_2)o;

			// Attributes in d are not compared, so keys that differ only there are equal.
			return Arrays.areEqual(this.c.getEncoded(), other.c.getEncoded());
		}

		return false;
	}

	public final String getAlgorithm()
	{
		return Strings.toUpperCase(this.c.getParameters().getName());
	}

	public byte[] getEncoded()
	{
		try
		{
			// Re-encodes with the stored attributes; an IOException yields null.
			return PrivateKeyInfoFactory.createPrivateKeyInfo(this.c, this.d).getEncoded();
		}
		catch (IOException e)
		{
			return null;
		}
	}

	public String getFormat()
	{
		return "PKCS#8";
	}

	public int hashCode()
	{
		return Arrays.hashCode(this.c.getEncoded());
	}
}
