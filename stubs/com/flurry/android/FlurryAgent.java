package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Flurry agent, whose service cannot be reached here: it records what it is
 * given, in order. A session start runs SessionStartTask.
 */
public final class FlurryAgent
{
	private static final FlurryAgent sAgent = new FlurryAgent();
	private static String sKey;

	public static final List<String> sRecords = new ArrayList<String>();

	/** Prepared once, by the first session start. */
	boolean mPrepared;

	static void prepare(FlurryAgent pAgent, Context pContext)
	{
		pAgent.mPrepared = true;
		sRecords.add("prepared");
	}

	static void startSession(FlurryAgent pAgent, Context pContext, boolean pFlag)
	{
		sRecords.add("session open " + sKey + " " + pFlag);
	}

	public static void onStartSession(Context pContext, String pKey)
	{
		sKey = pKey;
		new SessionStartTask(sAgent, pContext, true).run();
	}

	public static void onEndSession(Context pContext)
	{
		sRecords.add("session close " + sKey);
	}

	public static void logEvent(String pEventId)
	{
		logEvent(pEventId, null, false);
	}

	public static void logEvent(String pEventId, boolean pTimed)
	{
		logEvent(pEventId, null, pTimed);
	}

	public static void logEvent(String pEventId, Map<String, String> pParameters)
	{
		logEvent(pEventId, pParameters, false);
	}

	public static void logEvent(String pEventId, Map<String, String> pParameters, boolean pTimed)
	{
		sRecords.add("event " + pEventId + " " + pParameters + " timed " + pTimed);
	}

	public static void endTimedEvent(String pEventId)
	{
		sRecords.add("end " + pEventId);
	}

	public static void onError(String pErrorId, String pMessage, String pErrorClass)
	{
		sRecords.add("error " + pErrorId + " " + pMessage + " " + pErrorClass);
	}

	public static void onPageView()
	{
		sRecords.add("page view");
	}

	public static void setUseHttps(boolean pUseHttps)
	{
		sRecords.add("https " + pUseHttps);
	}

	public static void setUserId(String pUserId)
	{
		sRecords.add("user " + pUserId);
	}

	public static void setAge(int pAge)
	{
		sRecords.add("age " + pAge);
	}

	public static void setGender(byte pGender)
	{
		sRecords.add("gender " + pGender);
	}
}
