/*
 * Static bridge from the game to the Flurry analytics agent, using the current Unity activity as
 * its context. Session start and end are forwarded only while a connected, non-roaming network is
 * available. Starting a session is also where the logging flag gets stored. Event, error,
 * page-view and user-profile calls go straight to FlurryAgent with no network check.
 */
package com.norlenor.framework;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.flurry.android.FlurryAgent;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

public class FlurryAgentWrapper 
{	
	private static boolean sLog;
	
	public enum Gender 
	{
		MALE, FEMALE
	 }
	
	/**
	 * Same test as in AnalyticsWrapper: false for no network, a disconnected one, roaming, or any
	 * exception.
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
	
	public static void onStartSession(String uniqueApplicationKey, boolean log)
	{		
		Context ctx = UnityPlayer.currentActivity;
		
		if (haveInternet(ctx))
		{			
			// Set only when a session actually starts, so logging stays off while offline.
			sLog = log;
			FlurryAgent.onStartSession(ctx, uniqueApplicationKey);
			
			if (sLog)
			{
				System.out.println("[FlurryAgentWrapper] Events dispatched.");
			}
		}
	}

	public static void onEndSession()
	{
		Context ctx = UnityPlayer.currentActivity;
		
		// An end call made while offline is not forwarded.
		if (haveInternet(ctx))
		{
			FlurryAgent.onEndSession(ctx);
		}
	}
	
	public static void logEvent(String eventId)
	{		
		FlurryAgent.logEvent(eventId);
	}
	
	public static void logEvent(String eventId, boolean timed)
	{		
		FlurryAgent.logEvent(eventId, timed);
	}
	
	public static void logEvent(String eventId, Map<String, String> parameters)
	{		
		FlurryAgent.logEvent(eventId, parameters);
	}
	
	public static void logEvent(String eventId, Map<String, String> parameters, boolean timed)
	{		
		FlurryAgent.logEvent(eventId, parameters, timed);
	}
	
	public static void endTimedEvent(String eventId)
	{		
		FlurryAgent.endTimedEvent(eventId);
	}
	
	public static void onError(String errorId, String message, String errorClass)
	{		
		FlurryAgent.onError(errorId, message, errorClass);
	}
	
	public static void onPageView()
	{		
		FlurryAgent.onPageView();
	}
	
	public static void setUseHttps(boolean useHttps)
	{		
		FlurryAgent.setUseHttps(useHttps);
	}	
	
	public static void setUserId(String userId)
	{		
		FlurryAgent.setUserId(userId);
	}
	
	public static void setAge(int age)
	{		
		FlurryAgent.setAge(age);
	}

	/**
	 * MALE is sent as 1 and FEMALE as 0; null sends nothing.
	 */
	public static void setGender(FlurryAgentWrapper.Gender gender)
	{		
		if (gender == FlurryAgentWrapper.Gender.MALE)
		{
			FlurryAgent.setGender((byte) 1);
		}
		else if (gender == FlurryAgentWrapper.Gender.FEMALE)
		{
			FlurryAgent.setGender((byte) 0);
		}
	}
}
