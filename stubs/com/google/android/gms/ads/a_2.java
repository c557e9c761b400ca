// Stand-in for the ad service library (com.google.android.gms.ads): the base of an ad listener.
// Each callback does nothing until a subclass overrides it.
package com.google.android.gms.ads;

public abstract class a_2
{
	// The ad failed to load, with an error code.
	public void a(int errorCode)
	{
	}

	// The player interacted with the ad.
	public void a()
	{
	}

	// An ad loaded.
	public void b()
	{
	}

	// The ad was closed.
	public void c()
	{
	}
}
