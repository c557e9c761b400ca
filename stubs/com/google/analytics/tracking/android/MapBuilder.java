// Stand-in for the analytics tracker library (com.google.analytics.tracking.android): builds the
// map of one event hit for EasyTracker.send.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder
{
	private final HashMap fields = new HashMap();

	// An event hit; a null value leaves the value out of the hit.
	public static MapBuilder createEvent(String category, String action, String label, Long value)
	{
		MapBuilder builder = new MapBuilder();
		builder.fields.put("type", "event");
		// Plain field names here, not the real library's parameter keys.
		builder.fields.put("category", category);
		builder.fields.put("action", action);
		builder.fields.put("label", label);
		if(value != null)
		{
			builder.fields.put("value", value.toString());
		}
		return builder;
	}

	public Map build()
	{
		return new HashMap(fields);
	}
}
