// Stand-in for the ad service library (com.google.android.gms.ads): the base of an ad listener.
// Each callback does nothing until a subclass overrides it.
package com.google.android.gms.ads;

public abstract class AdListener
{
	// The ad failed to load, with an error code.
	public void onAdFailedToLoad(int errorCode)
	{
	}

	// The ad opened: the player interacted with it.
	public void onAdOpened()
	{
	}

	// An ad loaded.
	public void onAdLoaded()
	{
	}

	// The ad was closed.
	public void onAdClosed()
	{
	}
}
