/*
 * Sends analytics events to FlurryAgent. onAttach runs a FlurryStarter on the calling thread, and
 * onDetach ends the session. CallExtension turns one comma-separated string into an event name and
 * a parameter map.
 */
package com.allatia;

import java.util.HashMap;
import java.util.Map;

public class FlurryManager implements ExtensionHandler {

	boolean sessionStarted = false;
	
	@Override
	public final void onAttach(JNexusInterface activity)
	{
		// runs the starter on the calling thread
		new FlurryStarter(this, activity).run();

	}

	
	@Override
	public final void onDetach(JNexusInterface activity) {
		try {
			com.flurry.android.FlurryAgent.onEndSession(activity);
		} catch (Exception e) {}
	}
	
	@Override
	public String CallExtension(Object caller, String strName, String param) {
	
		String result = "0";
		
		try
		{
			int i = 1;
			String[] strings = param.split(",");
			
			// Fewer than three fields leaves no complete key/value pair, so "0" is returned and
			// nothing is logged.
			if (strings.length < 3)
			{
				return result;
			}
			
			Map<String, String> map = new HashMap<String, String>();
		
			// the first entry is the event name, the rest are key/value pairs
			while (i < strings.length)
			{
				// Example: "Start,level,3" logs event "Start" with {level=3}. An even field count
				// leaves the last key without a value, so strings[i+1] throws and the catch
				// returns "0".
				map.put(strings[i], strings[i+1]); i=i+2;
			}

			com.flurry.android.FlurryAgent.logEvent(strings[0], map);
			
			result = "YES";
		}
		catch (Exception e)
		{
			
		}
		return result;
	}

}
