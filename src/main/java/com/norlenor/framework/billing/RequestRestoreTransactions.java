/*
 * Asks the market to resend past transactions, with a new random nonce on each run and no service
 * start.
 */
package com.norlenor.framework.billing;

import android.os.Bundle;

public class RequestRestoreTransactions extends BillingRequest
{
	public RequestRestoreTransactions()
	{
		super("RESTORE_TRANSACTIONS", -1);
	}
	
	@Override
	protected void addParams(Bundle pRequest)
	{
		pRequest.putLong("NONCE", sRandom.nextLong());
	}
}
