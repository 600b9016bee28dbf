/*
 * Static facade that passes every call straight to FileIOImp and returns its result unchanged;
 * Test only triggers key generation there.
 */
package com.norlenor.framework;

import com.norlenor.framework.fileio.FileIOImp;

public class FileIO
{
	public static void Test()
	{
		FileIOImp.GenerateKeys();	
	}

	public static byte[] LoadAsset(String pName, boolean pIsXAsset)
	{
		return FileIOImp.LoadAsset(pName, pIsXAsset);
	}
	
	public static void SaveGameData(String pName, byte[] pData)
	{
		FileIOImp.SaveGameData(pName, pData);
	}
	
	public static byte[] LoadGameData(String pName)
	{
		return FileIOImp.LoadGameData(pName);
	}
	
	/**
	 * The lite variants map to FileIOImp's separate lite load and existence checks.
	 */
	public static byte[] LoadLiteGameData(String pName)
	{
		return FileIOImp.LoadLiteGameData(pName);
	}
	
	public static boolean DoesGameDataExist(String pName)
	{
		return FileIOImp.DoesGameDataExist(pName);
	}
	
	public static boolean DoesLiteGameDataExist(String pName)
	{
		return FileIOImp.DoesLiteGameDataExist(pName);
	}	
}
