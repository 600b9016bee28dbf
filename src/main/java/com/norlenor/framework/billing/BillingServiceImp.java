package com.norlenor.framework.billing;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.android.vending.billing.IMarketBillingService;
import com.norlenor.framework.Billing;

import java.util.LinkedList;

/**
 * Connection to the market's billing service: requests put before it is bound wait in order and
 * run once it connects.
 */
public class BillingServiceImp
{
	private Billing mBilling;
	private IMarketBillingService mMarket = null;
	private LinkedList<BillingRequest> mPending = new LinkedList<BillingRequest>();
	
	public BillingServiceImp(Billing pBilling)
	{
		mBilling = pBilling;
	}
	
	/**
	 * Runs the request at once when bound; else queues it and binds, false when binding fails.
	 */
	public boolean putRequest(BillingRequest pRequest)
	{
		if(mMarket != null)
		{
			return runRequest(pRequest);
		}
		
		// The request is queued before binding, so the connection finds it however soon it
		// arrives.
		mPending.add(pRequest);
		
		Intent intent = new Intent("com.android.vending.billing.MarketBillingService.BIND");
		intent.setPackage("com.android.vending");
		// Each call while unbound binds again. A failed bind leaves the request queued, and it
		// runs on the next connection.
		return mBilling.bindService(intent, mBilling, Context.BIND_AUTO_CREATE);
	}
	
	private boolean runRequest(BillingRequest pRequest)
	{
		boolean sent = pRequest.run(mMarket);
		
		// The service start that the request came from is done.
		if(pRequest.getStartId() != -1)
		{
			// The start is stopped whether or not the request was sent, so a failed request still
			// ends it.
			mBilling.stopSelf(pRequest.getStartId());
		}
		
		return sent;
	}
	
	public void unbind()
	{
		mBilling.unbindService(mBilling);
		// Cleared so the next putRequest binds again instead of using the released binder.
		mMarket = null;
	}
	
	public void onServiceConnected(ComponentName pName, IBinder pService)
	{
		mMarket = IMarketBillingService.Stub.asInterface(pService);
		
		// Pending requests run in the order they were put. Their results are dropped, so a failed
		// one is only printed.
		while(!mPending.isEmpty())
		{
			runRequest(mPending.remove());
		}
	}
	
	public void onServiceDisconnected(ComponentName pName)
	{
		// Until a new connection arrives, the next request queues and binds again.
		mMarket = null;
	}
	
	/**
	 * A notification asks for its purchase information; response codes and purchase states are
	 * left for the game to read.
	 */
	public void handleMarketMessage(Intent pIntent, int pStartId)
	{
		String action = pIntent.getAction();
		
		if("com.android.vending.billing.IN_APP_NOTIFY".equals(action))
		{
			// One notification id per broadcast. The start id goes with it, so this start is
			// stopped once the request has run.
			String[] notifyIds = {pIntent.getStringExtra("notification_id")};
			putRequest(new RequestPurchaseInformation(pStartId, notifyIds));
		}
		else if("com.android.vending.billing.RESPONSE_CODE".equals(action))
		{
			// -1 stands for a missing extra.
			BillingRequest.push("RESPONSE_CODE", "requestId", pIntent.getLongExtra("request_id", -1),
					"responseCode", pIntent.getIntExtra("response_code", -1));
		}
		else if("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action))
		{
			BillingRequest.push("PURCHASE_STATE_CHANGED", "signedData", pIntent.getStringExtra("inapp_signed_data"),
					"signature", pIntent.getStringExtra("inapp_signature"));
		}
	}
}
