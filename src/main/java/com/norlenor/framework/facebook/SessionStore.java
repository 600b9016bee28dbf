package com.norlenor.framework.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.android.Facebook;

/**
 * Keeps the Facebook access token and its expiry in SharedPreferences named after the game, so a
 * session outlives a restart.
 */
public class SessionStore
{
	private static final String TOKEN = "access_token";
	private static final String EXPIRES = "expires_in";

	public static boolean save(String pGameName, Facebook pSession, Context pContext)
	{
		SharedPreferences.Editor editor = pContext.getSharedPreferences(pGameName, Context.MODE_PRIVATE).edit();
		editor.putString(TOKEN, pSession.getAccessToken());
		editor.putLong(EXPIRES, pSession.getAccessExpires());
		// commit writes at once and returns whether it succeeded, and save passes that on.
		return editor.commit();
	}

	/**
	 * Returns whether the restored session is valid.
	 */
	public static boolean restore(String pGameName, Facebook pSession, Context pContext)
	{
		SharedPreferences savedSession = pContext.getSharedPreferences(pGameName, Context.MODE_PRIVATE);
		pSession.setAccessToken(savedSession.getString(TOKEN, null));
		// With nothing stored, the token comes back null and the expiry 0.
		pSession.setAccessExpires(savedSession.getLong(EXPIRES, 0));
		return pSession.isSessionValid();
	}

	public static void clear(String pGameName, Context pContext)
	{
		// Clears the whole preferences file of the game, not only these two keys.
		pContext.getSharedPreferences(pGameName, Context.MODE_PRIVATE).edit().clear().commit();
	}
}
