/*
 * Sets up a fresh host, then drives each job in the order a game would: device facts and the
 * licence check, analytics, Flurry, Facebook, file IO and billing, printing every call with its
 * result. Work that Android would do later, such as started activities, Billing service starts and
 * looper tasks, runs only inside pump, so results are printed or asserted after pumping. The
 * static market, start id counter and checkout list are shared with BridgeTest, which reuses
 * setUpHost, pump, popMessages and installLite.
 */
package com.norlenor.framework;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.MarketBillingService;
import com.flurry.android.FlurryAgent;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.norlenor.framework.billing.BillingReceiver;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: plays Unity's part (and Android's and the market's where a job needs them) and makes
 * the game's calls of every job, printing each with its result.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample
{
	/**
	 * The market bound by setUpHost; tests mark items paid on it and read the requests it
	 * received.
	 */
	static MarketBillingService sMarket;
	/**
	 * Start ids passed to Billing's startCommand, counting up from 1 and never reset, so every
	 * start in a run has its own id.
	 */
	static int sStartId = 0;
	/**
	 * Intents without a component started from the activity, which is how the purchase checkout
	 * arrives.
	 */
	static List<Intent> sCheckouts = new ArrayList<Intent>();

	/**
	 * A new game: its activity is Unity's, the market serves billing and its broadcasts reach
	 * BillingReceiver.
	 */
	static Activity setUpHost() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		// Billing keeps its instance in a private static; clearing it keeps an earlier test's
		// instance from carrying over.
		Field billing = Billing.class.getDeclaredField("sBilling");
		billing.setAccessible(true);
		billing.set(null, null);
		FBConnect.sFB = null;
		FBConnect.sBusy = false;
		FBConnect.forceLogin = false;
		sCheckouts.clear();
		// Drains messages an earlier test left in Billing's queue.
		popMessages();
		sMarket = new MarketBillingService(app);
		// The bind intent matches the one BillingServiceImp sends, in both action and package, so
		// its bindService reaches sMarket.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "MarketBillingService"), sMarket);
		IntentFilter filter = new IntentFilter("com.android.vending.billing.IN_APP_NOTIFY");
		filter.addAction("com.android.vending.billing.RESPONSE_CODE");
		filter.addAction("com.android.vending.billing.PURCHASE_STATE_CHANGED");
		// These are the three actions BillingServiceImp.handleMarketMessage handles; the receiver
		// turns each into a Billing service start, which pump then runs.
		app.registerReceiver(new BillingReceiver(), filter, Context.RECEIVER_EXPORTED);
		return UnityPlayer.currentActivity;
	}

	/**
	 * Does what Android would until nothing is left: runs the main looper, the activities that
	 * FBConnect starts and the Billing service starts.
	 */
	static void pump() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		boolean more = true;
		while (more)
		{
			// Runs posted tasks, such as the service connection and broadcasts, before looking for
			// new starts.
			shadowOf(Looper.getMainLooper()).idle();
			Intent activity = shadowOf(UnityPlayer.currentActivity).getNextStartedActivity();
			Intent service = shadowOf(app).getNextStartedService();
			// An intent with no component comes from startIntentSender, as RequestPurchase's
			// checkout does; any other intent names one of the app's activity classes.
			if (activity != null && activity.getComponent() == null)
			{
				// The market's checkout, which is not rebuilt.
				sCheckouts.add(activity);
			}
			else if (activity != null)
			{
				// setup runs the activity's onCreate, so LoginActivity or FBDialogActivity acts at
				// once and may start more work for the next pass.
				Robolectric.buildActivity(Class.forName(activity.getComponent().getClassName()).asSubclass(Activity.class), activity).setup();
			}
			if (service != null)
			{
				// Each start gets a new Billing built from the intent BillingReceiver made,
				// together with the next start id.
				Robolectric.buildService(Billing.class, service).create().startCommand(0, ++sStartId);
			}
			// Stops only after a pass that started nothing, since work started in one pass may
			// start more in the next.
			more = activity != null || service != null;
		}
	}

	static void print(String pCall, Object pResult)
	{
		System.out.println(pCall + " -> " + pResult);
	}

	static void printFacebook(String pCall, Object pResult) throws Exception
	{
		// Pumps first, so a started login or dialog activity has reported before the state is
		// read.
		pump();
		print(pCall, pResult + " busy " + FBConnect.IsBusy() + " error " + FBConnect.IsError() + " data " + FBConnect.GetData());
	}

	@Test
	public void run() throws Exception
	{
		Activity activity = setUpHost();

		Misc misc = new Misc();
		print("packageName", activity.getPackageName());
		// Each public method is invoked with no arguments, in whatever order getDeclaredMethods
		// returns them.
		for (Method method : Misc.class.getDeclaredMethods())
		{
			// Every device fact; the licence check follows.
			if (Modifier.isPublic(method.getModifiers()) && !method.getName().contains("icense"))
			{
				print(method.getName(), method.invoke(misc));
			}
		}
		misc.startLicense();
		int licence = misc.isLicensed();
		print("isLicensed", licence);
		// Polls every 10 ms until the check leaves -1, with no time limit, unlike BridgeTest's
		// 5000 ms bound.
		while (licence == -1)
		{
			Thread.sleep(10);
			licence = misc.isLicensed();
		}
		print("isLicensed", licence);

		GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
		AnalyticsWrapper.startTracker("1.0", 20, true);
		AnalyticsWrapper.trackEvent("Level", "Start", "Forest", 1);
		AnalyticsWrapper.trackEvent("Level", "End", "Forest", 2);
		AnalyticsWrapper.trackPage("/menu");
		AnalyticsWrapper.dispatch();
		AnalyticsWrapper.stop();
		print("tracker", tracker.mAccountId + " " + tracker.mProductName + " " + tracker.mProductVersion
				+ " period " + tracker.mDispatchPeriod + " started " + tracker.mStarted + " dispatched " + tracker.mDispatched);

		FlurryAgentWrapper.onStartSession("FLURRY_KEY", true);
		FlurryAgentWrapper.logEvent("plain");
		FlurryAgentWrapper.logEvent("timed", true);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("level", "3");
		FlurryAgentWrapper.logEvent("params", params);
		// Each logEvent overload is used once: plain, timed, with parameters and with both;
		// endTimedEvent closes the timed one.
		FlurryAgentWrapper.logEvent("timedParams", params, true);
		FlurryAgentWrapper.endTimedEvent("timed");
		FlurryAgentWrapper.setUserId("player1");
		FlurryAgentWrapper.setAge(30);
		FlurryAgentWrapper.setGender(FlurryAgentWrapper.Gender.FEMALE);
		FlurryAgentWrapper.onEndSession();
		print("FlurryAgent", FlurryAgent.sRecords);

		ArrayList<String> permissions = new ArrayList<String>(Arrays.asList("publish_stream"));
		// The screen login runs LoginActivity, which stores the session, so the silent login that
		// follows finds it.
		printFacebook("Login screen", FBConnect.Login(false, "Game", "APP_ID", permissions));
		printFacebook("Login silent", FBConnect.Login(true, "Game", "APP_ID", permissions));
		printFacebook("RequestBasicInfo", FBConnect.RequestBasicInfo());
		printFacebook("PostMessageAndLink", FBConnect.PostMessageAndLink(false, "Hi", "", "http://example.com", "Site", "", ""));
		printFacebook("PostMessageAndLink dialog", FBConnect.PostMessageAndLink(true, "Hi", "", "", "", "", ""));
		// 16 zero bytes, 2 × 2 × 4, for the 2-by-2 size passed with it.
		String picture = Base64.encodeToString(new byte[2 * 2 * 4], Base64.DEFAULT);
		printFacebook("PostMessageAndPicture", FBConnect.PostMessageAndPicture("A picture", picture, 2, 2));
		FBConnect.Logout();
		printFacebook("Logout", "");

		print("DoesGameDataExist", FileIO.DoesGameDataExist("save1"));
		FileIO.SaveGameData("save1", "first".getBytes());
		FileIO.SaveGameData("save2", "second".getBytes());
		print("DoesGameDataExist", FileIO.DoesGameDataExist("save1"));
		print("LoadGameData", new String(FileIO.LoadGameData("save1")) + ", " + new String(FileIO.LoadGameData("save2")));
		print("install lite edition", installLite(activity, "lite.sav", "from lite".getBytes()));
		print("LoadLiteGameData", new String(FileIO.LoadLiteGameData("lite.sav")));
		print("LoadAsset", FileIO.LoadAsset("images/clock_font.png", false).length + " bytes");
		// X assets are read from the external files folder, so the file is written there first.
		FileOutputStream out = new FileOutputStream(new File(activity.getExternalFilesDir(null), "level.x"));
		out.write("x asset".getBytes());
		out.close();
		print("LoadAsset X", new String(FileIO.LoadAsset("level.x", true)));

		Billing billing = Billing.Inst();
		print("RequestCheckBillingSupport", billing.RequestCheckBillingSupport());
		print("RequestPurchase", billing.RequestPurchase("sword"));
		print("RequestRestoreTransactions", billing.RequestRestoreTransactions());
		print("ConfirmNotification", billing.ConfirmNotification("notify-sword"));
		// The four billing calls above reach the market only once this pump lets the binding
		// connect and the broadcasts arrive.
		pump();
		print("checkout", sCheckouts.get(0).getStringExtra("ITEM_ID"));
		billing.Unbind();
		print("PopMessage", popMessages());
	}

	/**
	 * What the game reads through PopMessage until "".
	 */
	static List<String> popMessages()
	{
		List<String> messages = new ArrayList<String>();
		// PopMessage returns "" once the queue is empty, which ends the loop; each other message
		// is a JSON string with a type and data.
		for (String message = Billing.PopMessage(); !message.equals(""); message = Billing.PopMessage())
		{
			messages.add(message);
		}
		return messages;
	}

	/**
	 * Installs the lite edition as Android would, holding a save that it made on this device.
	 */
	static boolean installLite(Activity pActivity, String pName, byte[] pData) throws Exception
	{
		PackageInfo lite = new PackageInfo();
		// This package's name plus "lite" is the name FileIOImp.liteContext asks for.
		lite.packageName = pActivity.getPackageName() + "lite";
		lite.applicationInfo = new ApplicationInfo();
		lite.applicationInfo.packageName = lite.packageName;
		// The lite data folder is a sibling named "lite" beside this app's own data folder.
		lite.applicationInfo.dataDir = new File(pActivity.getFilesDir().getParentFile(), "lite").getPath();
		shadowOf(pActivity.getPackageManager()).installPackage(lite);
		// The file is saved with this app's key, which FileIOImp derives from the device's
		// ANDROID_ID, so it decrypts just as a save the lite edition wrote on this device would.
		FileIO.SaveGameData(pName, pData);
		File files = new File(lite.applicationInfo.dataDir, "files");
		files.mkdirs();
		// Moves the file out of this app's folder into the lite files folder, so only the lite
		// edition holds it; returns whether the rename worked.
		return pActivity.getFileStreamPath(pName).renameTo(new File(files, pName));
	}
}
