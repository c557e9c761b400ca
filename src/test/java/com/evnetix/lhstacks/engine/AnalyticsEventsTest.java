/*
 * Checks, through the tracker's recorded hits, that sendEvent adds one hit per known key. Each
 * hit's category, action and label come from the key, and its value is the number passed in.
 */
package com.evnetix.lhstacks.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// X4: analytics events reach the tracker. The opt-out, through the analytics switch, is checked
// by MenuTest's options test.
@RunWith(RobolectricTestRunner.class)
public class AnalyticsEventsTest {
	@Test
	public void eventsReachTheTrackerWithTheirValues() {
		Context context = RuntimeEnvironment.getApplication();
		List hits = EasyTracker.getInstance(context).hits;
		// Opt-out is cleared first so the hit count depends only on the sendEvent calls below.
		GoogleAnalytics.getInstance(context).setAppOptOut(false);
		// Counts are measured from the hits already in the shared list, so hits left by earlier
		// calls do not matter.
		int before = hits.size();

		AnalyticsEvents.sendEvent(context, 0, "", 0);
		assertEquals(before + 1, hits.size());
		Map hit = (Map)hits.get(hits.size() - 1);
		assertEquals("option_event", hit.get("category"));
		assertEquals("turn_on", hit.get("action"));
		assertEquals("music", hit.get("label"));
		assertEquals("1", hit.get("value"));

		// The number passed in is sent as the value, as a string.
		AnalyticsEvents.sendEvent(context, 18, "", 57);
		assertEquals("57", ((Map)hits.get(hits.size() - 1)).get("value"));
		// An unknown key sends nothing; a view event carries no value.
		AnalyticsEvents.sendEvent(context, 15, "", 0);
		AnalyticsEvents.sendEvent(context, 8, "", 5);
		// Three hits past the start, from keys 0, 18 and 8; key 15 added none.
		assertEquals(before + 3, hits.size());
		assertFalse(((Map)hits.get(hits.size() - 1)).containsKey("value"));
	}
}
