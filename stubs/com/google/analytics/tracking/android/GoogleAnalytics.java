// Stand-in for the analytics tracker library (com.google.analytics.tracking.android): the
// process-wide analytics switch. setAppOptOut(true) opts the player out; EasyTracker records
// nothing then.
package com.google.analytics.tracking.android;

import android.content.Context;

public class GoogleAnalytics
{
	private static GoogleAnalytics instance = null;

	private volatile boolean optedOut = false;

	public static synchronized GoogleAnalytics getInstance(Context context)
	{
		if(instance == null)
		{
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	// Sets whether the player has opted out of analytics.
	public void setAppOptOut(boolean optOut)
	{
		optedOut = optOut;
	}

	boolean isOptedOut()
	{
		return optedOut;
	}
}
