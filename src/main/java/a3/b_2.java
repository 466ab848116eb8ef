package a3;

import w2.g;
import w2.k_2;

public class b_2
	implements a_2
{
	
	public final c_2 a;
	public final g b;
	
	public b_2(w2.c_2 signer2, c_2 params)
	{
		this.a = params;
		// Computed once at construction from params.a(), the value in field a.
		this.b = new k_2(signer2.k(params.a()));
	}
}
