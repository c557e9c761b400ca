// Stand-in for the ad service library (com.google.android.gms.ads): an ad request, made by d_2.
package com.google.android.gms.ads;

public class f
{
	f()
	{
	}
}
