/*
 * Static bridge that lets the game drive one shared Google Analytics tracker, using the current
 * Unity activity as its context. startTracker must run first, and it succeeds only while a
 * connected, non-roaming network is up; it stores the tracker and the logging flag in static
 * fields. trackEvent, trackPage, dispatch and stop each forward to that tracker only when it
 * exists and the network check passes again. When either check fails, the call is dropped without
 * notice.
 */
package com.norlenor.framework;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.unity3d.player.UnityPlayer;

public class AnalyticsWrapper 
{
	/**
	 * Null until startTracker runs while online; every later call checks it before use.
	 */
	private static GoogleAnalyticsTracker sTracker;
	private static boolean sLog;
	
	/**
	 * Returns true only for an active, connected, non-roaming network. No network, a disconnected
	 * one, roaming, or any exception (for example a null context) all give false.
	 */
	public static boolean haveInternet(Context ctx)
	{
	    boolean result = false;

	    try
	    {
	    	NetworkInfo info = 
	    		((ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

	    	if (info == null || !info.isConnected()) 
	    	{
	    		result = false; 
	    	}
	    	else 
	    	{
	    		if (!info.isRoaming()) 
	    		{
	    			result = true;
	    		}
	    		else 
	    		{
	    			result = false;
	    		}
	    	}
	    }
	    catch(Exception e)
	    {
	    	return result;
	    }
	    
	    return result;
	}
	
	public static void startTracker(String version, int dispatchPeriod, boolean log)
	{
		Context ctx = UnityPlayer.currentActivity;
		
		if (haveInternet(ctx))
		{
			sTracker = GoogleAnalyticsTracker.getInstance();
			
			if (sTracker != null)
			{
				sTracker.setProductVersion("Cordy", version);
				
				// A positive period starts automatic sending at that interval; zero or a negative
				// value uses the start overload that takes no period.
				if (dispatchPeriod > 0)
				{
					sTracker.start("UA-XXXXXXXX-X", dispatchPeriod, ctx);
				}
				else
				{
					sTracker.start("UA-XXXXXXXX-X", ctx);
				}
				
				// Set only after a successful start, so the log flag stays false if the tracker
				// never started.
				sLog = log;
				
				if (sLog)
				{
					System.out.println("[AnalyticsWrapper] Tracker started.");
				}
			}
		}
	}
		
	public static void trackEvent(String category, String action, String label, int value)
	{
		Context ctx = UnityPlayer.currentActivity;
		
		if (sTracker != null && haveInternet(ctx))
		{
			sTracker.trackEvent(category, action, label, value);
			
			if (sLog)
			{
				System.out.println("[AnalyticsWrapper] Event: " + category + ", " + action + " " + label + " " + value);
			}
		}
	}
	
	public static void trackPage(String page)
	{		
		Context ctx = UnityPlayer.currentActivity;
		
		if (sTracker != null && haveInternet(ctx))
		{
			sTracker.trackPageView(page);

			if (sLog)
			{
				System.out.println("[AnalyticsWrapper] Page: " + page);
			}
		}	
	}
	
	public static void dispatch()
	{
		Context ctx = UnityPlayer.currentActivity;
		
		if (sTracker != null && haveInternet(ctx))
		{
			sTracker.dispatch();
			if (sLog)
			{
				System.out.println("[AnalyticsWrapper] Events dispatched.");
			}
		}
	}
	
	public static void stop()
	{		
		Context ctx = UnityPlayer.currentActivity;
		
		if (sTracker != null && haveInternet(ctx))
		{
			sTracker.stop();
			
			if (sLog)
			{
				System.out.println("[AnalyticsWrapper] Stopped ");
			}
		}
	}
}
