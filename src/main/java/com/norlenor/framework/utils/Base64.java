package com.norlenor.framework.utils;

public class Base64
{
	/**
	 * Hands the decoding to android.util.Base64; malformed input throws Base64DecoderException.
	 */
	public static byte[] decode(String pSource) throws Base64DecoderException
	{
		try
		{
			return android.util.Base64.decode(pSource, android.util.Base64.DEFAULT);
		}
		catch (IllegalArgumentException e)
		{
			// Turns the unchecked error into the checked exception, so callers must handle bad
			// input.
			throw new Base64DecoderException(e.getMessage());
		}
	}
}
