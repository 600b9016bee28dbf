/*
 * Writes debug-level messages to the Android log under one fixed tag.
 */
package com.norlenor.framework.utils;

import android.util.Log;

public class DebugUtil
{
	public static final String TAG = "norlenor";

	public static void Log(String pMessage)
	{
		Log.d(TAG, pMessage);
	}
}
