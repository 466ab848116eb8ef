package a4;

import java.io.IOException;
import java.security.Key;
import java.security.PublicKey;

import k3.f_2;

import o4.o_2;

import r1.l0_2;

import u3.d_2;

public class b_2
	implements PublicKey, Key
{
	/**
	 * Transient; serialization stores getEncoded() and readObject rebuilds c from it.
	 */
	public transient f_2 c;

	public b_2(final l0_2 keyInfo)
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
		this.a(l0_2.j(enc));
	}

	private void writeObject(java.io.ObjectOutputStream out)
		throws IOException
	{
		out.defaultWriteObject();
		out.writeObject(this.getEncoded());
	}

	public final void a(final l0_2 keyInfo)
		throws IOException
	{
		this.c = (f_2)u3.c_2.a(keyInfo);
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

			// Compares c's encodings, which hashCode also uses, so equal keys share a hash.
			return o4.a_2.a(this.c.getEncoded(), other.c.getEncoded());
		}

		return false;
	}

	public final String getAlgorithm()
	{
		return o_2.k(this.c.b().a());
	}

	public byte[] getEncoded()
	{
		try
		{
			return d_2.a(this.c).getEncoded();
		}
		catch (IOException e)
		{
			// An encoding failure yields null rather than an exception.
			return null;
		}
	}

	public String getFormat()
	{
		return "X.509";
	}

	public int hashCode()
	{
		return o4.a_2.t(this.c.getEncoded());
	}
}
