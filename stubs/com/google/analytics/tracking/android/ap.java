// Stand-in for the analytics tracker library (com.google.analytics.tracking.android): the
// process-wide analytics switch. b(true) opts the player out; EasyTracker records nothing then.
package com.google.analytics.tracking.android;

import android.content.Context;

public class ap
{
	private static ap instance = null;

	private volatile boolean optedOut = false;

	public static synchronized ap a(Context context)
	{
		if(instance == null)
		{
			instance = new ap();
		}
		return instance;
	}

	// Sets whether the player has opted out of analytics.
	public void b(boolean optOut)
	{
		optedOut = optOut;
	}

	boolean isOptedOut()
	{
		return optedOut;
	}
}
