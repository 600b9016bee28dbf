package com.norlenor.framework.facebook;

import com.facebook.android.AsyncFacebookRunner.RequestListener;
import com.facebook.android.FacebookError;
import com.norlenor.framework.FBConnect;

/**
 * Hands each answer to FBConnect.SetResult; the state is the requester's name, null for logout.
 */
public class FBRequestListener implements RequestListener
{
	public void onComplete(String pResponse, Object pState)
	{
		// The state must be a String or null; any other object throws ClassCastException here.
		FBConnect.SetResult(false, pResponse, (String) pState);
	}

	public void onFacebookError(FacebookError pError, Object pState)
	{
		FBConnect.SetResult(true, pError.getMessage(), (String) pState);
	}
}
