package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the market's billing service, which is not rebuilt: it answers every request and
 * knows no paid items, so a purchase ends unpaid unless a test's own call to setPaid marks it.
 */
public class MarketBillingService extends IMarketBillingService.Stub
{
	private final Context mContext;
	private final List<String> mPaid = new ArrayList<String>();
	private long mNextRequestId = 1;

	/** Every request received, in order. */
	public final List<Bundle> mRequests = new ArrayList<Bundle>();

	public MarketBillingService(Context pContext)
	{
		mContext = pContext;
	}

	public void setPaid(String pItemId)
	{
		mPaid.add(pItemId);
	}

	public Bundle sendBillingRequest(Bundle pRequest)
	{
		mRequests.add(pRequest);
		String method = pRequest.getString("BILLING_REQUEST");
		long requestId = mNextRequestId++;
		Bundle reply = new Bundle();
		reply.putInt("RESPONSE_CODE", 0);
		reply.putLong("REQUEST_ID", requestId);

		if ("REQUEST_PURCHASE".equals(method))
		{
			String itemId = pRequest.getString("ITEM_ID");
			reply.putParcelable("PURCHASE_INTENT", PendingIntent.getActivity(mContext, 0,
					new Intent("com.android.vending.CHECKOUT").putExtra("ITEM_ID", itemId), PendingIntent.FLAG_IMMUTABLE));
			boolean paid = mPaid.contains(itemId);
			// 1 is RESULT_USER_CANCELED: the checkout was left unpaid.
			mContext.sendBroadcast(new Intent("com.android.vending.billing.RESPONSE_CODE")
					.putExtra("request_id", requestId).putExtra("response_code", paid ? 0 : 1));
			if (paid)
			{
				mContext.sendBroadcast(new Intent("com.android.vending.billing.IN_APP_NOTIFY")
						.putExtra("notification_id", notificationId(itemId)));
			}
		}
		else if ("GET_PURCHASE_INFORMATION".equals(method) || "RESTORE_TRANSACTIONS".equals(method))
		{
			// Every paid item is listed whatever notification ids the request names, while the
			// market answers only for the ids it is given.
			mContext.sendBroadcast(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED")
					.putExtra("inapp_signed_data", signedData(pRequest.getLong("NONCE")))
					.putExtra("inapp_signature", ""));
		}
		return reply;
	}

	private String notificationId(String pItemId)
	{
		return "notify-" + pItemId;
	}

	/** The paid items' orders; the stand-in has no market key, so the signature stays empty. */
	private String signedData(long pNonce)
	{
		try
		{
			JSONArray orders = new JSONArray();
			for (String itemId : mPaid)
			{
				orders.put(new JSONObject().put("notificationId", notificationId(itemId))
						.put("productId", itemId).put("purchaseState", 0));
			}
			return new JSONObject().put("nonce", pNonce).put("orders", orders).toString();
		}
		catch (JSONException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
