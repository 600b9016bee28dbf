/*
 * In-app billing front end that is also an Android Service and a ServiceConnection; it hands every
 * request and service callback to the BillingServiceImp it owns. Inst() builds one shared instance
 * by hand: it first records the real package name, then attaches the current Unity activity as the
 * base context. Each Request method wraps its call in a request object and returns whatever
 * putRequest reports. A static string queue carries JSON messages, built by PushMessage, out to a
 * caller that polls PopMessage in FIFO order.
 */
package com.norlenor.framework;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.norlenor.framework.billing.BillingServiceImp;
import com.norlenor.framework.billing.RequestCheckBillingSupport;
import com.norlenor.framework.billing.RequestConfirmNotification;
import com.norlenor.framework.billing.RequestPurchase;
import com.norlenor.framework.billing.RequestRestoreTransactions;
import com.unity3d.player.UnityPlayer;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class Billing extends Service implements ServiceConnection
{
	private static Billing sBilling = null;
	private BillingServiceImp mService = null;
	/**
	 * Shared by all instances: PushMessage appends to the tail and PopMessage removes from the
	 * head.
	 */
	private static LinkedList<String> sMessageQueue = new LinkedList<String>();
	/**
	 * Replaced by the application's own package name on the first Inst() call.
	 */
	public static String sPackageName = "com.norlenor.sleepyjack";
	
	public static Billing Inst()
	{
		if(sBilling == null)
		{
			sPackageName = UnityPlayer.currentActivity.getApplicationInfo().packageName;
			
			sBilling = new Billing();
			sBilling.attachBaseContext(UnityPlayer.currentActivity);
		}
		
		return sBilling;
	}
	
	/**
	 * Each instance, including one the system creates when it starts the service, gets its own
	 * BillingServiceImp bound to it.
	 */
	public Billing()
	{
		mService = new BillingServiceImp(this);
	}
	
	public boolean RequestCheckBillingSupport()
	{
		RequestCheckBillingSupport req = new RequestCheckBillingSupport();
		return mService.putRequest(req);
	}
	
	public boolean RequestPurchase(String itemId)
	{
		return RequestPurchase(itemId, null);
	}

	public boolean RequestPurchase(String itemId, String developerPayload)
    {
		RequestPurchase req = new RequestPurchase(itemId, developerPayload);
		return mService.putRequest(req);
    }
	
	public boolean RequestRestoreTransactions()
    {
		RequestRestoreTransactions req = new RequestRestoreTransactions();
		return mService.putRequest(req);
    }
	
	public boolean ConfirmNotification(String notifyId)
	{
		String[] ids = {notifyId};
		RequestConfirmNotification req = new RequestConfirmNotification(-1, ids);
		return mService.putRequest(req);
	}
	
	public void Unbind()
	{
		mService.unbind();
	}
	
	public static void PushMessage(String type, JSONObject data)
	{
	    // If building the JSON throws, this placeholder is queued instead, so the poller still
	    // sees one entry for each push.
	    String str_msg = "ERROR";

		try
		{
			// Each message has the shape {"type": type, "data": data}.
			JSONObject new_obj = new JSONObject();
			new_obj.put("type", type);
			new_obj.put("data", data);
			str_msg = new_obj.toString();
		}
		catch(JSONException e)
		{
			System.out.println("PushMessage Error" + e);
		}
		
		sMessageQueue.add(str_msg);
	}
	
	/**
	 * Returns an empty string when the queue is empty, so callers can poll without checking the
	 * size first.
	 */
	public static String PopMessage()
	{
		String msg = "";
		
		if(sMessageQueue.size() <= 0)
		{
			return msg;
		}
		else
		{
			msg = sMessageQueue.remove();
		}

		return (msg);
	}
	

	@Override
    public IBinder onBind(Intent intent) 
    {
    	// Binding is not offered; the service receives its work only through onStart.
    	return null;	   	
    }
   
    @Override
    public void onStart(Intent intent, int startId) 
    {
		mService.handleMarketMessage(intent, startId);		
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service)
	{
		mService.onServiceConnected(name, service);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) 
	{
		mService.onServiceDisconnected(name);
	}
}
