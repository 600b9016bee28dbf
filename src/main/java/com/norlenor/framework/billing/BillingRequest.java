package com.norlenor.framework.billing;

import android.os.Bundle;
import android.os.RemoteException;

import com.android.vending.billing.IMarketBillingService;
import com.norlenor.framework.Billing;

import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One request to the market's billing service (API version 1); its reply reaches the game as
 * {"requestId", "responseCode"} under the request's method.
 */
public abstract class BillingRequest
{
	/**
	 * One generator is shared by all subclasses for the nonces of the requests that carry one.
	 */
	protected static final SecureRandom sRandom = new SecureRandom();
	
	private String mMethod;
	private int mStartId;
	
	/**
	 * pStartId is the Billing service start that the request came from, or -1.
	 */
	protected BillingRequest(String pMethod, int pStartId)
	{
		mMethod = pMethod;
		mStartId = pStartId;
	}
	
	public int getStartId()
	{
		return mStartId;
	}
	
	/**
	 * Adds the request's own keys.
	 */
	protected void addParams(Bundle pRequest)
	{
	}
	
	/**
	 * Acts on the market's reply once it has been pushed.
	 */
	protected void onReply(Bundle pReply)
	{
	}
	
	/**
	 * False when the market cannot be reached.
	 */
	public boolean run(IMarketBillingService pService)
	{
		Bundle request = new Bundle();
		request.putString("BILLING_REQUEST", mMethod);
		request.putInt("API_VERSION", 1);
		request.putString("PACKAGE_NAME", Billing.sPackageName);
		addParams(request);
		
		try
		{
			Bundle reply = pService.sendBillingRequest(request);
			// The reply is pushed before onReply runs, so the game has the request id before any
			// checkout starts.
			push(mMethod, "requestId", reply.getLong("REQUEST_ID"), "responseCode", reply.getInt("RESPONSE_CODE"));
			onReply(reply);
			return true;
		}
		catch(RemoteException e)
		{
			// With no reply, nothing is pushed and onReply does not run.
			System.out.println("[BillingRequest] " + mMethod + " failed: " + e);
			return false;
		}
	}
	
	/**
	 * Pushes a message with two fields for the game.
	 */
	static void push(String pType, String pKey1, Object pValue1, String pKey2, Object pValue2)
	{
		JSONObject data = new JSONObject();
		
		try
		{
			data.put(pKey1, pValue1);
			data.put(pKey2, pValue2);
		}
		catch(JSONException e)
		{
			System.out.println("[BillingRequest] " + e);
		}
		
		// Sent even after a failed put, then with only the fields put before the failure.
		Billing.PushMessage(pType, data);
	}
}
