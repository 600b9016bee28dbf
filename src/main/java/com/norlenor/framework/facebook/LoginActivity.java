package com.norlenor.framework.facebook;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;
import com.norlenor.framework.FBConnect;

import java.util.ArrayList;

/**
 * Login screen started by FBConnect.Login with the extra "permissions"; it reports to
 * FBConnect.SetResult as "Login" and finishes.
 */
public class LoginActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		ArrayList<String> permissions = getIntent().getStringArrayListExtra("permissions");
		// A missing extra means no permissions, given as an empty array rather than null.
		String[] perms = permissions == null ? new String[0] : permissions.toArray(new String[0]);
		
		FBConnect.sFB.authorize(this, perms, new DialogListener()
		{
			public void onComplete(Bundle pValues)
			{
				// Stored so that a later silent login finds the session.
				SessionStore.save(FBConnect.sGameName, FBConnect.sFB, LoginActivity.this);
				// The data is empty on success; the token is kept in the session and in
				// SessionStore.
				FBConnect.SetResult(false, "", "Login");
				finish();
			}

			public void onFacebookError(FacebookError pError)
			{
				// The error text becomes the result data, flagged as an error.
				FBConnect.SetResult(true, pError.getMessage(), "Login");
				finish();
			}
		});
	}
}
