package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * Stand-in for the market's billing binder interface (API version 1), in-process only.
 */
public interface IMarketBillingService
{
	/**
	 * Only a cast, so a remote binder fails here; AIDL's asInterface returns a proxy for one.
	 */
	Bundle sendBillingRequest(Bundle pRequest) throws RemoteException;

	abstract class Stub extends Binder implements IMarketBillingService
	{
		public static IMarketBillingService asInterface(IBinder pBinder)
		{
			return (IMarketBillingService) pBinder;
		}
	}
}
