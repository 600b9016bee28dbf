/*
 * Sends REQUEST_PURCHASE with the item id and, only when one is given, a developer payload, then
 * launches the checkout PendingIntent from the reply on Unity's current activity.
 */
package com.norlenor.framework.billing;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

/**
 * Asks the market for an item; its reply carries the checkout, which is launched from the game's
 * activity.
 */
public class RequestPurchase extends BillingRequest
{
	private String mItemId;
	private String mDeveloperPayload;
	
	public RequestPurchase(String pItemId, String pDeveloperPayload)
	{
		super("REQUEST_PURCHASE", -1);
		mItemId = pItemId;
		mDeveloperPayload = pDeveloperPayload;
	}
	
	@Override
	protected void addParams(Bundle pRequest)
	{
		pRequest.putString("ITEM_ID", mItemId);
		
		// A null payload leaves the key out of the request altogether.
		if(mDeveloperPayload != null)
		{
			pRequest.putString("DEVELOPER_PAYLOAD", mDeveloperPayload);
		}
	}
	
	@Override
	protected void onReply(Bundle pReply)
	{
		// A reply without PURCHASE_INTENT gives null here; the exception from using it is caught
		// below and logged, like a failed launch.
		PendingIntent checkout = pReply.getParcelable("PURCHASE_INTENT");
		
		try
		{
			UnityPlayer.currentActivity.startIntentSender(checkout.getIntentSender(), new Intent(), 0, 0, 0);
		}
		catch(Exception e)
		{
			System.out.println("[RequestPurchase] Checkout failed: " + e);
		}
	}
}
