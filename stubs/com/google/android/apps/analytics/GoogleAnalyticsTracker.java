package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Analytics tracker, whose service cannot be reached here: it keeps the
 * hits in order until dispatch prints and clears them.
 */
public class GoogleAnalyticsTracker
{
	private static GoogleAnalyticsTracker sInstance = new GoogleAnalyticsTracker();

	public boolean mStarted;
	public String mAccountId;
	public String mProductName;
	public String mProductVersion;
	public int mDispatchPeriod = -1;
	public final List<String> mHits = new ArrayList<String>();
	public final List<String> mDispatched = new ArrayList<String>();

	public static GoogleAnalyticsTracker getInstance()
	{
		return sInstance;
	}

	public void setProductVersion(String pName, String pVersion)
	{
		mProductName = pName;
		mProductVersion = pVersion;
	}

	public void start(String pAccountId, int pDispatchPeriod, Context pContext)
	{
		mStarted = true;
		mAccountId = pAccountId;
		// The period is only stored, so nothing is sent on a timer as the SDK does for a positive
		// period.
		mDispatchPeriod = pDispatchPeriod;
	}

	public void start(String pAccountId, Context pContext)
	{
		start(pAccountId, -1, pContext);
	}

	public void trackEvent(String pCategory, String pAction, String pLabel, int pValue)
	{
		mHits.add("event " + pCategory + "/" + pAction + "/" + pLabel + "/" + pValue);
	}

	public void trackPageView(String pPage)
	{
		mHits.add("page " + pPage);
	}

	public boolean dispatch()
	{
		for (String hit : mHits)
		{
			System.out.println("[GoogleAnalyticsTracker] " + mAccountId + " " + hit);
		}
		mDispatched.addAll(mHits);
		mHits.clear();
		return true;
	}

	public void stop()
	{
		mStarted = false;
	}
}
