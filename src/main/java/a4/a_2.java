package a4;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.Key;
import java.security.PrivateKey;

import k1.d_2;

import k3.e_2;

import o4.o_2;

import w0.d0_2;

public class a_2
	implements PrivateKey, Key
{
	/**
	 * Both fields are transient; serialization writes only getEncoded() and readObject rebuilds
	 * them through a(...).
	 */
	public transient e_2 c;
	public transient d0_2 d;

	public a_2(final d_2 keyInfo)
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
		// Goes through a(...) so c and d are restored together from one encoding.
		this.a(d_2.j(enc));
	}

	private void writeObject(ObjectOutputStream out)
		throws IOException
	{
		out.defaultWriteObject();
		out.writeObject(this.getEncoded());
	}

	public final void a(final d_2 keyInfo)
		throws IOException
	{
		this.d = keyInfo.i();
		this.c = (e_2)u3.a_2.b(keyInfo);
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

			// Compares c's encodings only, so d affects neither equality nor hashCode.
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
			return u3.b_2.a(this.c, this.d).getEncoded();
		}
		catch (IOException e)
		{
			// An encoding failure yields null rather than an exception.
			return null;
		}
	}

	public String getFormat()
	{
		return "PKCS#8";
	}

	public int hashCode()
	{
		return o4.a_2.t(this.c.getEncoded());
	}
}
