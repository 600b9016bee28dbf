package com.norlenor.framework.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norlenor.framework.Billing;

/**
 * Receives the market's broadcasts and hands them on to the Billing service.
 */
public class BillingReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context pContext, Intent pIntent)
	{
		// The copy keeps the broadcast's action and extras, so the Billing service sees the
		// market's message unchanged.
		Intent service = new Intent(pIntent);
		service.setClass(pContext, Billing.class);
		pContext.startService(service);
	}
}
