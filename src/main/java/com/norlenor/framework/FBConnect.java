/*
 * Static Facebook session and request layer that the game polls: it starts one asynchronous action
 * at a time and later reads the outcome. Login creates the shared Facebook object once, restores
 * any saved session for the game name, and then either reports the session state or launches a
 * login activity. Posting, info requests and logout set sBusy and hand the work to an
 * AsyncFacebookRunner or a dialog activity. SetResult completes the pending action, after which
 * IsBusy, IsError and GetData expose it. An error result sets forceLogin, so the next interactive
 * Login ignores the stored session and shows the login screen again.
 */
package com.norlenor.framework;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.norlenor.framework.facebook.FBDialogActivity;
import com.norlenor.framework.facebook.FBRequestListener;
import com.norlenor.framework.facebook.LoginActivity;
import com.norlenor.framework.facebook.SessionStore;
import com.norlenor.framework.utils.Base64;
import com.norlenor.framework.utils.Base64DecoderException;
import com.norlenor.framework.utils.DebugUtil;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class FBConnect
{	
	// Login phases
	public static final int STATE_LOGGED_OUT = 0;
	public static final int STATE_LOGGED_IN = 1;
	public static final int STATE_LOGGING_IN = 2;
	public static final int STATE_LOGGING_OUT = 3;
	
	/**
	 * Created by the first Login; RequestBasicInfo and the posting methods pass it straight to
	 * AsyncFacebookRunner, so Login must run first.
	 */
	public static Facebook sFB = null;
	public static String sGameName = "";
	
	// State and result of the pending request
	static boolean sBusy = false;
	static String sData = "";
	static boolean sError = false;
	
	public static boolean IsBusy()
	{
		return sBusy;
	}

	/**
	 * Resets only a pending request; when nothing is pending, the last result stays readable.
	 */
	public static void ClearRequest()
	{
		if(sBusy)
		{
			sData = "";
			sError = false;
			sBusy = false;
		}
	}

	public static boolean IsError()
	{
		return sError;
	}

	public static String GetData()
	{
		return sData;
	}

	/**
	 * Does nothing unless a request is pending, so a second completion cannot overwrite the first
	 * result. A null requester is logged as a logout.
	 */
	public static void SetResult(boolean error, String data, String requester)
	{
		if(sBusy)
		{
			sData = data;
			sError = error;
			sBusy = false;
			
			if(error)
			{
				forceLogin = true;
			}

			if(requester == null)
			{
				DebugUtil.Log("request comp: logout => " + error);
			}
			else
			{
				DebugUtil.Log("request comp: " + requester + " => " + error);
			}
		}
	}
	
	/**
	 * Set by any error result, and cleared only when Login launches the login activity.
	 */
	static boolean forceLogin = false;

	/**
	 * Returns only LOGGED_OUT, LOGGED_IN or LOGGING_IN. With loginWithoutAuth it checks the
	 * restored session and never shows UI. Otherwise, an invalid session or a set forceLogin
	 * starts LoginActivity with the permission list, sets sBusy and returns LOGGING_IN.
	 */
	public static int Login(boolean loginWithoutAuth, String gameName, String facebookId, ArrayList<String> permissions)
	{
		sGameName = gameName;
		
		DebugUtil.Log("Facebook Test");

		if(sFB == null)
		{
			sFB = new Facebook(facebookId);
			
			if(sFB == null)
			{
				DebugUtil.Log("cannot create fb!");
				
				return STATE_LOGGED_OUT;
			}
		}

		if(UnityPlayer.currentActivity != null)
		{
			SessionStore.restore(sGameName, sFB, UnityPlayer.currentActivity);
		}
		else
		{
			DebugUtil.Log("unity null 1");
		}
		
		int loginState = STATE_LOGGED_OUT;
		
		if(loginWithoutAuth)
		{
			if(sFB.isSessionValid() && !forceLogin)
			{	
				loginState = STATE_LOGGED_IN;
			}
		}
		else
		{
			if(sFB.isSessionValid() && !forceLogin)
			{
				DebugUtil.Log("already logged in");
				
				loginState = STATE_LOGGED_IN;
			}
			else
			{
				forceLogin = false;
							
				Intent intent = new Intent();			
				intent.setClass(UnityPlayer.currentActivity, LoginActivity.class);
				intent.putExtra("permissions", permissions);
				UnityPlayer.currentActivity.startActivityForResult(intent, 0);
				
				sBusy = true;
				
				loginState = STATE_LOGGING_IN;
			}
		}

		return loginState;
	}

	public static boolean RequestBasicInfo()
	{
		sBusy = true;
		
		AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(sFB);
		asyncRunner.request("me", new FBRequestListener(), "RequestBasicInfo");
		
		return true;
	}

	public static boolean PostMessageAndLink(boolean showDialog, String pMessage, String pPicture, String pLink, String pLinkName, String pCaption, String pDescription)
	{
		Bundle parameters = new Bundle();
		boolean someData = false;
		
		// Null or empty strings are left out of the bundle.
		if(pMessage != null && !pMessage.equals(""))
		{
			parameters.putString("message", pMessage);
			someData = true;
		}
		
		if(pPicture != null && !pPicture.equals(""))
		{
			parameters.putString("picture", pPicture);
			someData = true;
		}
		
		// name, caption and description are added only when a link is present, and on their own
		// they do not count as content.
		if(pLink != null && !pLink.equals(""))
		{
			parameters.putString("link", pLink);
			someData = true;
			
			if(pLinkName != null && !pLinkName.equals(""))
			{
				parameters.putString("name", pLinkName);
			}
	
			if(pCaption != null && !pCaption.equals(""))
			{
				parameters.putString("caption", pCaption);
			}
	
			if(pDescription != null && !pDescription.equals(""))
			{
				parameters.putString("description", pDescription);
			}
		}
		
		// With no message, picture or link, nothing is started and false is returned.
		if(someData)
		{
			sBusy = true;
			
			if(showDialog)
			{
				Intent intent = new Intent();			
				intent.setClass(UnityPlayer.currentActivity, FBDialogActivity.class);
				intent.putExtra("parameters", parameters);				
				UnityPlayer.currentActivity.startActivityForResult(intent, 0);
			}
			else
			{	
				AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(sFB);
				asyncRunner.request("me/feed", parameters, "POST", new FBRequestListener(), "PostMessageAndLink");
			}
		}
		
		return someData;
	}
	
	public static boolean PostMessageAndPicture(String pMessage, String pPicture, int w, int h)
	{
		System.out.println("##################Start...");
		
		Bundle parameters = new Bundle();
		boolean someData = false;
		
		// The caption alone never counts as content; only a successfully decoded picture makes the
		// post go out.
		if(pMessage != null && !pMessage.equals(""))
		{
			parameters.putString("caption", pMessage);
		}
		
		if(pPicture != null)
		{
			DebugUtil.Log("############# pic pic pic ############");
			
			try
			{
				byte[] pixelBuffer = Base64.decode(pPicture);
				
				// Holds one int for every four decoded bytes; the loops below read w*h pixels of
				// four bytes each.
				int[] res = new int[pixelBuffer.length/4];
				
				System.out.println("len:" + res.length + " = " + w + " x " + h);
				int cur = 0;
				
				// Rows are stored bottom-up, so flip them while building the bitmap
				for(int j = h - 1; j >= 0; --j)
				{
					for(int i = 0; i < w; ++i)
					{
						// Pixel i of row j starts at byte (w*j + i)*4. With w=2 and h=2, the
						// output takes offsets 8, 12, 0 and 4, in that order.
						int c = (w * j * 4) + (i * 4);
						// Bytes c through c+3 become alpha, red, green and blue, in that order.
						res[cur] = Color.argb(pixelBuffer[c+0] & 0xFF, pixelBuffer[c+1] & 0xFF, pixelBuffer[c+2] & 0xFF, pixelBuffer[c+3] & 0xFF);
						
						++cur;
					}
				}
				
				Bitmap bi = Bitmap.createBitmap(res, w, h, Bitmap.Config.ARGB_8888);
				
				ByteArrayOutputStream baos = new ByteArrayOutputStream();  
				// The rebuilt bitmap is encoded as JPEG at quality 100 for the upload.
				bi.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				byte[] jpeg = baos.toByteArray();				
				
				// The graph path is null, so this method parameter selects the upload call.
				parameters.putString("method", "photos.upload");
				parameters.putByteArray("picture", jpeg);
			
				someData = true;
			}
			catch (Base64DecoderException e)
			{
				// A bad Base64 string leaves someData false, so nothing is sent and false is
				// returned.
				e.printStackTrace();
				DebugUtil.Log("failed to decode");
			}
		}
		else
		{			
			DebugUtil.Log("############# NULL ############");
		}
		
		System.out.println("##################End...");
		
		if(someData)
		{
			sBusy = true;
			
			AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(sFB);			
			asyncRunner.request(null, parameters, "POST", new FBRequestListener(), "PostMessageAndPicture");
		}
		
		return someData;
	}


	/**
	 * The saved session is cleared before the async logout, so it is gone even when sFB was never
	 * created.
	 */
	public static void Logout()
	{
		SessionStore.clear(sGameName, UnityPlayer.currentActivity);
	
		if(sFB != null)
		{
			sBusy = true;		
			
			AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(sFB);
			asyncRunner.logout(UnityPlayer.currentActivity, new FBRequestListener());
		}
	}
	
	/**
	 * Finishes any pending request as an error with data "Canceled", which also sets forceLogin.
	 */
	public static void ForceCancel()
	{
		SessionStore.clear(sGameName, UnityPlayer.currentActivity);
		SetResult(true, "Canceled", "csharp");
	}
}
