/*
 * Confirms to the market the notification ids it was given, sent as NOTIFY_IDS; the service start
 * it came from is stopped once it has run.
 */
package com.norlenor.framework.billing;

import android.os.Bundle;

public class RequestConfirmNotification extends BillingRequest
{
	private String[] mNotifyIds;
	
	public RequestConfirmNotification(int pStartId, String[] pNotifyIds)
	{
		super("CONFIRM_NOTIFICATIONS", pStartId);
		mNotifyIds = pNotifyIds;
	}
	
	@Override
	protected void addParams(Bundle pRequest)
	{
		pRequest.putStringArray("NOTIFY_IDS", mNotifyIds);
	}
}
