/*
 * Device and environment queries, read through the current Unity activity and mostly exposed as
 * instance methods. A few results are cached in fields: the horizontal DPI, the device ID, and a
 * license status that a background thread fills in. The license check needs startLicense first,
 * then repeated isLicensed calls that poll the status the thread writes. The GL getters query the
 * OpenGL ES driver; the rest read display, memory, process and configuration data from system
 * services.
 */
package com.norlenor.framework;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.opengl.GLES11;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.unity3d.player.UnityPlayer;
import com.verizon.vcast.apps.LicenseAuthenticator;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.StringTokenizer;

public class Misc
{
	/**
	 * A negative value means the DPI has not been read yet; getDPI fills it on first use.
	 */
	float mDPI = -1f;
	
	public String getPackagePath()
	{
		return UnityPlayer.currentActivity.getApplicationInfo().sourceDir;
	}
	
	public float getDPI()
	{
		if(mDPI < 0f)
		{
			DisplayMetrics displaymetrics = new DisplayMetrics();
			UnityPlayer.currentActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

			// Only the horizontal density is used, and it is cached for later calls.
			mDPI = displaymetrics.xdpi;
		}
		
		return mDPI;
	}
	
	/**
	 * Returns false if looking up the keyguard service throws.
	 */
	public static boolean isLocked() 
	{
		boolean state = false;
		KeyguardManager mgr;
		
		try
		{
			mgr = (KeyguardManager) UnityPlayer.currentActivity.getSystemService(Context.KEYGUARD_SERVICE);
		}
		catch(Exception e)
		{
			return state;
		}
		
		state = mgr.inKeyguardRestrictedInputMode();
		return state;
	}
	
	String mDeviceID = "";
	final int UNKNOWN = -2;
	final int CHECKING = -1;
	final int LICENSED = 0; 
	final int DEMO = 1;
	
	/**
	 * Holds one of the four codes above or whatever checkLicense returns. Before startLicense runs
	 * it is Java's default 0, the LICENSED value, and isLicensed starts no check.
	 */
	int mLicenseStatus; 
	
	public void startLicense()
	{
		mLicenseStatus = UNKNOWN;
	}
	
	/**
	 * The first call after startLicense marks CHECKING, starts the check on a new thread and
	 * returns -1 at once; later calls return the value that thread writes. If no activity exists,
	 * the thread resets the status to UNKNOWN, so the next call retries.
	 */
	public int isLicensed()
	{		
		if(mLicenseStatus == UNKNOWN)
		{
			mLicenseStatus = CHECKING;
			
			System.out.println("start testing...");
					
			Thread t = new Thread()
			{
				public void run()
				{
					if(UnityPlayer.currentActivity == null)
					{
						mLicenseStatus = UNKNOWN;
					}
					else
					{
						LicenseAuthenticator auth = new LicenseAuthenticator(UnityPlayer.currentActivity);
						mLicenseStatus = auth.checkLicense("YOUR_VCAST_KEYWORD");
					}
				}				
			};
			t.start();
		}
		
		System.out.println("res " + mLicenseStatus);
		return mLicenseStatus;
	}
	
	public int getOSVersion()
	{
		return Build.VERSION.SDK_INT;
	}
	
	public String getDeviceID()
	{
		// Reads ANDROID_ID once. A null or empty value is replaced by a fixed fallback string,
		// which is cached like a real ID.
		if(mDeviceID == "")
		{
			mDeviceID = Settings.Secure.getString(UnityPlayer.currentActivity.getContentResolver(), 
					Settings.Secure.ANDROID_ID); 
			
			if(mDeviceID == null || mDeviceID.equals(""))
			{
				mDeviceID = "Unknown Device";
			}
		}
		
		return mDeviceID;
	}
	
	public String getCPUHz()
	{
		String[] args = {
				"/system/bin/cat",
		        "/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq"         
				};
		
		ProcessBuilder cmd = new ProcessBuilder(args);
		String result = "";
		Process process = null;

		try 	{
			process = cmd.start();
			InputStream in = process.getInputStream();

			byte[] buffer = new byte[1024];

			// Only the first read of up to 1024 bytes is used, and only its first line is
			// returned; no output or an IOException gives an empty string.
			if(in.read(buffer) != -1)
			{
				StringTokenizer st = new StringTokenizer(new String(buffer), "\n");
				result = st.nextToken();
		    }

			in.close();
		}
		catch (IOException ex) 
		{
			ex.printStackTrace();
		}
		finally
		{
			// Destroying the process also closes its streams, even when the read failed.
			if(process != null)
			{
				process.destroy();
			}
		}
   
	    return result;
	}
	
	/**
	 * glGetString needs a current GL context on the calling thread; the same holds for the vendor
	 * and renderer getters below.
	 */
	public String getGLVersion()
	{
		return GLES11.glGetString(GLES11.GL_VERSION);
	}
	
	public String getGLVendor()
	{
		return GLES11.glGetString(GLES11.GL_VENDOR);
	}
	
	public String getGLRendererName()
	{
		return GLES11.glGetString(GLES11.GL_RENDERER);
	}
	
	public String getPhoneModel()
	{
		return android.os.Build.MODEL;
	}	

	public boolean doesKeyBoardExist()
	{
		return (UnityPlayer.currentActivity.getResources().getConfiguration().keyboard == Configuration.KEYBOARD_QWERTY);
	}
	
	public boolean isSlideOpen()
	{		
		// True when the hardware keyboard is exposed, or when a D-pad exists and is not hidden.
		return UnityPlayer.currentActivity.getResources().getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO
			   ||
			   (UnityPlayer.currentActivity.getResources().getConfiguration().navigation ==  Configuration.NAVIGATION_DPAD
			   &&
			   UnityPlayer.currentActivity.getResources().getConfiguration().navigationHidden ==  Configuration.NAVIGATIONHIDDEN_NO);
	}
	
	public long getTotalMemory()
	{
		ActivityManager am = (ActivityManager) UnityPlayer.currentActivity.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(memInfo);
		// Returns availMem, the memory the system reports as available.
		return memInfo.availMem;
	}
	
	public long getRunningAppCount()
	{
		ActivityManager am = (ActivityManager) UnityPlayer.currentActivity.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> apps = am.getRunningAppProcesses();
		return apps.size();
	}
	
	public long getRunningServiceCount()
	{	
		ActivityManager am = (ActivityManager) UnityPlayer.currentActivity.getSystemService(Context.ACTIVITY_SERVICE);
		// At most 100 services are listed, so the count never exceeds 100.
		List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(100);
		return services.size();
	}
	
	public boolean IsBadMultitouch()
	{
		// True when the device lacks the distinct multitouch feature.
		return !UnityPlayer.currentActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT);
	}
	
	public boolean isTablet()
	{
		boolean isTablet = false;
		
		try 
		{
		    DisplayMetrics dm = UnityPlayer.currentActivity.getResources().getDisplayMetrics();
		    float screenWidth  = dm.widthPixels / dm.xdpi;
		    float screenHeight = dm.heightPixels / dm.ydpi;
		    // Diagonal in inches, from pixels divided by dpi on each axis. For example, 800x1280
		    // at 160 dpi gives 5 by 8 inches, about 9.4, so it counts as a tablet; 480x800 at 240
		    // dpi gives about 3.9, so it does not.
		    double size = Math.sqrt(Math.pow(screenWidth, 2) + Math.pow(screenHeight, 2));
		        
		    if(size >= 6)
		    {
		    	return true;
		    }
		}
		catch(Throwable t) 
		{ 
			System.out.println("Failed to compute screen size " + t);
		}

		// Reached for diagonals under 6 inches and after any Throwable, and in both cases returns
		// false.
		return isTablet;
	}
}
