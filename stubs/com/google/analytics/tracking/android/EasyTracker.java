// Stand-in for the analytics tracker library (com.google.analytics.tracking.android): there is no
// analytics server here, so the tracker keeps each hit it is sent in memory, and records nothing
// while the player has opted out through GoogleAnalytics.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EasyTracker
{
	private static EasyTracker instance = null;

	// The hits recorded so far, oldest first; each is a map as MapBuilder.build() makes it.
	public final ArrayList hits = new ArrayList();
	private final Context context;

	private EasyTracker(Context context)
	{
		this.context = context;
	}

	// One tracker per process, made on first use.
	public static synchronized EasyTracker getInstance(Context context)
	{
		if(instance == null)
		{
			instance = new EasyTracker(context.getApplicationContext());
		}
		return instance;
	}

	// Records a hit unless the player has opted out.
	public void send(Map hit)
	{
		if(!GoogleAnalytics.getInstance(context).isOptedOut())
		{
			synchronized(hits)
			{
				// Kept in memory only; the real tracker dispatches hits to the analytics servers.
				hits.add(hit);
			}
		}
	}

	// A started activity is recorded as a screen view hit.
	public void activityStart(Activity activity)
	{
		HashMap hit = new HashMap();
		hit.put("type", "screen_view");
		hit.put("screen", activity.getClass().getName());
		send(hit);
	}

	// The stand-in keeps no session, so a stopped activity has nothing to close.
	public void activityStop(Activity activity)
	{
	}
}
