package com.norlenor.framework.fileio;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Game data files of the app, encrypted with a key bound to the device, and the assets of the APK
 * and of the external files folder; everything works on UnityPlayer.currentActivity.
 */
public class FileIOImp
{
	private static final String CIPHER = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;
	/**
	 * Made once per process and shared by save and load; null until GenerateKeys succeeds.
	 */
	private static SecretKeySpec sKey = null;
	
	/**
	 * Makes the key once, from the SHA-256 of the device's ANDROID_ID, so a save belongs to its
	 * device and the lite edition on the same device makes the same key.
	 */
	public static void GenerateKeys()
	{
		if(sKey == null)
		{
			try
			{
				String deviceId = Settings.Secure.getString(UnityPlayer.currentActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
				// String.valueOf turns a null ANDROID_ID into the text "null" instead of throwing.
				// The 32-byte digest gives an AES-256 key.
				byte[] hash = MessageDigest.getInstance("SHA-256").digest(String.valueOf(deviceId).getBytes("UTF-8"));
				sKey = new SecretKeySpec(hash, "AES");
			}
			catch(Exception e)
			{
				// sKey stays null, so the next call tries again. Until then cipher.init throws,
				// and save and load give up.
				System.out.println("[FileIOImp] Key generation failed: " + e);
			}
		}
	}
	
	/**
	 * Writes the app's private file of that name: a random IV, then the encrypted data.
	 */
	public static void SaveGameData(String pName, byte[] pData)
	{
		GenerateKeys();
		
		try
		{
			byte[] iv = new byte[IV_LENGTH];
			// A new IV for every save, so saving the same data twice gives different files.
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance(CIPHER);
			cipher.init(Cipher.ENCRYPT_MODE, sKey, new IvParameterSpec(iv));
			
			FileOutputStream out = UnityPlayer.currentActivity.openFileOutput(pName, Context.MODE_PRIVATE);
			// The IV goes first, unencrypted; load takes the first 16 bytes as the IV.
			out.write(iv);
			// PKCS5 pads to whole 16-byte blocks. "first" (5 bytes) becomes 16, so the file is 32
			// bytes.
			out.write(cipher.doFinal(pData));
			out.close();
		}
		catch(Exception e)
		{
			System.out.println("[FileIOImp] Save failed: " + e);
		}
	}
	
	public static byte[] LoadGameData(String pName)
	{
		return load(UnityPlayer.currentActivity, pName);
	}
	
	public static boolean DoesGameDataExist(String pName)
	{
		// Only checks that the file is there; it may still fail to decrypt.
		return UnityPlayer.currentActivity.getFileStreamPath(pName).exists();
	}
	
	/**
	 * Null when the lite edition is not installed or holds no such save.
	 */
	public static byte[] LoadLiteGameData(String pName)
	{
		Context lite = liteContext();
		return lite == null ? null : load(lite, pName);
	}
	
	public static boolean DoesLiteGameDataExist(String pName)
	{
		Context lite = liteContext();
		// False when the lite edition is not installed, without reading or decrypting the file.
		return lite != null && lite.getFileStreamPath(pName).exists();
	}
	
	/**
	 * The whole file, from the APK's assets or, for an X asset, from the app's external files
	 * folder; null when it is missing.
	 */
	public static byte[] LoadAsset(String pName, boolean pIsXAsset)
	{
		Context ctx = UnityPlayer.currentActivity;
		
		try
		{
			if(pIsXAsset)
			{
				return readAll(new FileInputStream(new File(ctx.getExternalFilesDir(null), pName)));
			}
			
			return readAll(ctx.getAssets().open(pName));
		}
		catch(IOException e)
		{
			// Any read failure, a missing file included, gives null.
			return null;
		}
	}
	
	/**
	 * The free edition is this package's name followed by "lite"; both editions share a user id.
	 */
	private static Context liteContext()
	{
		Context ctx = UnityPlayer.currentActivity;
		
		try
		{
			// Flags 0 give a context only for reading the other package's files. That works
			// because both editions share a user id.
			return ctx.createPackageContext(ctx.getPackageName() + "lite", 0);
		}
		catch(PackageManager.NameNotFoundException e)
		{
			return null;
		}
	}
	
	/**
	 * Null when there is no such file or it does not decrypt with this device's key.
	 */
	private static byte[] load(Context pContext, String pName)
	{
		GenerateKeys();
		
		try
		{
			byte[] data = readAll(pContext.openFileInput(pName));
			Cipher cipher = Cipher.getInstance(CIPHER);
			// For a 32-byte file, bytes 0 to 15 are the IV and bytes 16 to 31 are decrypted.
			cipher.init(Cipher.DECRYPT_MODE, sKey, new IvParameterSpec(data, 0, IV_LENGTH));
			return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
		}
		catch(Exception e)
		{
			// Missing, shorter than the IV, or made with another key.
			return null;
		}
	}
	
	private static byte[] readAll(InputStream pIn) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Reads in 4096-byte chunks until the end of the stream, then closes the stream.
		byte[] buffer = new byte[4096];
		int read;
		
		while((read = pIn.read(buffer)) != -1)
		{
			out.write(buffer, 0, read);
		}
		
		pIn.close();
		return out.toByteArray();
	}
}
