/*
 * Fetches purchase details for the given notification ids, with a fresh nonce from the shared
 * SecureRandom each time the request runs.
 */
package com.norlenor.framework.billing;

import android.os.Bundle;

public class RequestPurchaseInformation extends BillingRequest
{
	private String[] mNotifyIds;
	
	public RequestPurchaseInformation(int pStartId, String[] pNotifyIds)
	{
		super("GET_PURCHASE_INFORMATION", pStartId);
		mNotifyIds = pNotifyIds;
	}
	
	@Override
	protected void addParams(Bundle pRequest)
	{
		pRequest.putLong("NONCE", sRandom.nextLong());
		pRequest.putStringArray("NOTIFY_IDS", mNotifyIds);
	}
}
