// Stand-in for the ad service library (com.google.android.gms.ads): an ad request, made by its Builder.
package com.google.android.gms.ads;

public class AdRequest
{
	AdRequest()
	{
	}

	// Builds an ad request.
	public static class Builder
	{
		public Builder()
		{
		}

		public AdRequest build()
		{
			return new AdRequest();
		}
	}
}
