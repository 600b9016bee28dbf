package com.facebook.android;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's request runner, which cannot reach the Graph API here: it
 * answers on the calling thread with what was sent.
 */
public class AsyncFacebookRunner
{
	private Facebook mFacebook;

	public interface RequestListener
	{
		void onComplete(String pResponse, Object pState);

		void onFacebookError(FacebookError pError, Object pState);
	}

	public AsyncFacebookRunner(Facebook pFacebook)
	{
		mFacebook = pFacebook;
	}

	public void request(String pGraphPath, RequestListener pListener, Object pState)
	{
		request(pGraphPath, new Bundle(), "GET", pListener, pState);
	}

	public void request(String pGraphPath, Bundle pParameters, String pHttpMethod, RequestListener pListener, Object pState)
	{
		// This stub refuses at once without a valid session, while the SDK sends the request
		// anyway.
		if (!mFacebook.isSessionValid())
		{
			pListener.onFacebookError(new FacebookError("No valid session"), pState);
			return;
		}
		try
		{
			JSONObject response = new JSONObject();
			response.put("path", pGraphPath);
			response.put("httpMethod", pHttpMethod);
			for (String key : pParameters.keySet())
			{
				Object value = pParameters.get(key);
				response.put(key, value instanceof byte[] ? ((byte[]) value).length : value);
			}
			pListener.onComplete(response.toString(), pState);
		}
		catch (JSONException e)
		{
			pListener.onFacebookError(new FacebookError(e.getMessage()), pState);
		}
	}

	public void logout(Context pContext, RequestListener pListener)
	{
		mFacebook.setAccessToken(null);
		mFacebook.setAccessExpires(0);
		pListener.onComplete("true", null);
	}
}
