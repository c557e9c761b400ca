// Stand-in for the ad service library (com.google.android.gms.ads): a banner view. There is no ad
// network here, so every request ends in the listener's failed-load callback, on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View
{
	// The error code a failed load reports: no network to ask.
	private static final int ERROR_NETWORK = 2;

	private AdListener listener = null;

	public AdView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setAdListener(AdListener listener)
	{
		this.listener = listener;
	}

	// Loads an ad for the request; the answer comes later, as it would from a network.
	public void loadAd(AdRequest request)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				if(listener != null)
				{
					// Always fails here, where the real view fetches an ad.
					listener.onAdFailedToLoad(ERROR_NETWORK);
				}
			}
		});
	}
}
