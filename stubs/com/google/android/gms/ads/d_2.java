// Stand-in for the ad service library (com.google.android.gms.ads): builds an ad request.
package com.google.android.gms.ads;

public class d_2
{
	public d_2()
	{
	}

	public f a()
	{
		return new f();
	}
}
