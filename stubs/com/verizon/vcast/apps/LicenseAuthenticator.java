package com.verizon.vcast.apps;

import android.content.Context;

/**
 * Stand-in for the carrier's licence server, which cannot be reached here: it always refuses.
 */
public class LicenseAuthenticator
{
	/** Neither 0 (licensed) nor 1 (demo). */
	public static final int NOT_LICENSED = 2;

	public LicenseAuthenticator(Context pContext)
	{
	}

	public int checkLicense(String pKeyword)
	{
		return NOT_LICENSED;
	}
}
