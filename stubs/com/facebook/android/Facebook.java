package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the Facebook SDK's session and sign-in, which are not rebuilt: authorize signs in
 * at once and dialogs post at once.
 */
public class Facebook
{
	private String mAppId;
	private String mAccessToken = null;
	private long mAccessExpires = 0;
	private int mPosts = 0;

	/**
	 * The SDK's listener also has onError and onCancel, which this stub neither declares nor
	 * calls.
	 */
	public interface DialogListener
	{
		void onComplete(Bundle pValues);

		void onFacebookError(FacebookError pError);
	}

	public Facebook(String pAppId)
	{
		mAppId = pAppId;
	}

	public boolean isSessionValid()
	{
		return mAccessToken != null && System.currentTimeMillis() < mAccessExpires;
	}

	public String getAccessToken()
	{
		return mAccessToken;
	}

	public void setAccessToken(String pToken)
	{
		mAccessToken = pToken;
	}

	public long getAccessExpires()
	{
		return mAccessExpires;
	}

	public void setAccessExpires(long pTime)
	{
		mAccessExpires = pTime;
	}

	public void authorize(Activity pActivity, String[] pPermissions, DialogListener pListener)
	{
		mAccessToken = "token-" + mAppId;
		mAccessExpires = System.currentTimeMillis() + 60 * 60 * 1000;
		Bundle values = new Bundle();
		values.putString("access_token", mAccessToken);
		pListener.onComplete(values);
	}

	public void dialog(Context pContext, String pAction, Bundle pParameters, DialogListener pListener)
	{
		if (!isSessionValid())
		{
			pListener.onFacebookError(new FacebookError("No valid session for " + pAction));
			return;
		}
		Bundle values = new Bundle(pParameters);
		values.putString("post_id", mAppId + "_" + (++mPosts));
		pListener.onComplete(values);
	}
}
