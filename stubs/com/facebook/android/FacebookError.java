package com.facebook.android;

/**
 * Stand-in for the Facebook SDK's error: an exception with a message.
 */
public class FacebookError extends RuntimeException
{
	/**
	 * Lacks the SDK's error type and code.
	 */
	public FacebookError(String pMessage)
	{
		super(pMessage);
	}
}
