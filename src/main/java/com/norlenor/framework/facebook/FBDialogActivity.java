package com.norlenor.framework.facebook;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;
import com.norlenor.framework.FBConnect;

/**
 * Opens the "feed" dialog with the Bundle extra "parameters" and reports the post id, or the
 * error, to FBConnect.SetResult as "PostMessageAndLink".
 */
public class FBDialogActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// A missing extra gives null parameters, which are passed on as they are.
		Bundle parameters = getIntent().getBundleExtra("parameters");
		
		FBConnect.sFB.dialog(this, "feed", parameters, new DialogListener()
		{
			public void onComplete(Bundle pValues)
			{
				// Bundle.getString gives null when the reply has no post_id.
				FBConnect.SetResult(false, pValues.getString("post_id"), "PostMessageAndLink");
				// Finishing in both outcomes returns control to the game.
				finish();
			}

			public void onFacebookError(FacebookError pError)
			{
				FBConnect.SetResult(true, pError.getMessage(), "PostMessageAndLink");
				finish();
			}
		});
	}
}
