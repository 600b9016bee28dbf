/*
 * Asks whether billing is supported; start id -1 stops no service start.
 */
package com.norlenor.framework.billing;

public class RequestCheckBillingSupport extends BillingRequest
{
	public RequestCheckBillingSupport()
	{
		super("CHECK_BILLING_SUPPORTED", -1);
	}
}
