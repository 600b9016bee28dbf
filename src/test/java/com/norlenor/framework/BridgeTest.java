/*
 * Robolectric tests of each job the game calls: device facts, the licence check, analytics and
 * Flurry, Facebook login and posts, encrypted saves and assets, and billing messages. Every test
 * starts from UnityHostExample.setUpHost. setUp also clears the tracker and the Flurry records,
 * because they are shared statics that would otherwise carry results from one test into the next.
 */
package com.norlenor.framework;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.flurry.android.FlurryAgent;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The game's calls of each job, through the host that UnityHostExample plays.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest
{
	Activity mActivity;
	GoogleAnalyticsTracker mTracker = GoogleAnalyticsTracker.getInstance();

	@Before
	public void setUp() throws Exception
	{
		mActivity = UnityHostExample.setUpHost();
		mTracker.mStarted = false;
		mTracker.mHits.clear();
		FlurryAgent.sRecords.clear();
	}

	@Test
	public void deviceFactsReadTheDevice()
	{
		// With no ANDROID_ID set, the id is expected to be "Unknown Device"; once "a1b2" is set,
		// that value comes back.
		assertEquals("Unknown Device", new Misc().getDeviceID());
		Settings.Secure.putString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
		assertEquals("a1b2", new Misc().getDeviceID());
		assertEquals(35, new Misc().getOSVersion());
		assertFalse(new Misc().isTablet());
	}

	@Test
	@Config(qualifiers = "xlarge")
	public void largeScreenIsTablet()
	{
		assertTrue(new Misc().isTablet());
	}

	@Test
	public void licenceCheckIsRefused() throws Exception
	{
		Misc misc = new Misc();
		misc.startLicense();
		// -1 means the check has not answered yet; the loop then polls every 10 ms for at most
		// 5000 ms.
		assertEquals(-1, misc.isLicensed());
		long end = System.currentTimeMillis() + 5000;
		while (misc.isLicensed() == -1 && System.currentTimeMillis() < end)
		{
			Thread.sleep(10);
		}
		int status = misc.isLicensed();
		// The answer must be neither -1, 0 nor 1.
		assertTrue(status != -1 && status != 0 && status != 1);
	}

	@Test
	public void trackerStartedWithoutPeriodTracksAndDispatches()
	{
		AnalyticsWrapper.startTracker("2.0", 0, false);
		assertTrue(mTracker.mStarted);
		// A period of 0 is expected to show as -1 on the tracker.
		assertEquals(-1, mTracker.mDispatchPeriod);
		AnalyticsWrapper.trackEvent("c", "a", "l", 4);
		AnalyticsWrapper.trackPage("/p");
		AnalyticsWrapper.dispatch();
		// After dispatch no hits remain queued, and both the event, written as
		// category/action/label/value, and the page have been sent.
		assertTrue(mTracker.mHits.isEmpty());
		assertTrue(mTracker.mDispatched.containsAll(Arrays.asList("event c/a/l/4", "page /p")));
	}

	@Test
	public void flurrySessionOpensAndMapsGender()
	{
		FlurryAgentWrapper.onStartSession("KEY", false);
		FlurryAgentWrapper.onStartSession("KEY", false);
		FlurryAgentWrapper.setGender(FlurryAgentWrapper.Gender.MALE);
		FlurryAgentWrapper.setGender(FlurryAgentWrapper.Gender.FEMALE);
		// As the expected list shows, MALE records 1, FEMALE records 0, and null adds no record; a
		// second open is recorded again.
		FlurryAgentWrapper.setGender(null);
		FlurryAgentWrapper.onEndSession();
		// Dropping "prepared" leaves only the records of the calls above to compare.
		FlurryAgent.sRecords.remove("prepared");
		assertEquals(Arrays.asList("session open KEY true", "session open KEY true", "gender 1", "gender 0", "session close KEY"),
				FlurryAgent.sRecords);
	}

	@Test
	public void offlineOrRoamingReachesNoService()
	{
		AnalyticsWrapper.startTracker("1", 5, false);
		// Clearing mStarted after this online start makes the final assertions cover only the
		// starts inside the loop.
		mTracker.mStarted = false;
		ConnectivityManager connectivity = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo roaming = connectivity.getActiveNetworkInfo();
		roaming.setRoaming(true);
		// Runs once with no active network and once with a roaming one; neither may start the
		// tracker, queue hits or open a Flurry session.
		for (NetworkInfo network : new NetworkInfo[] {null, roaming})
		{
			shadowOf(connectivity).setActiveNetworkInfo(network);
			AnalyticsWrapper.startTracker("1", 5, false);
			AnalyticsWrapper.trackEvent("c", "a", "l", 1);
			AnalyticsWrapper.trackPage("/p");
			FlurryAgentWrapper.onStartSession("KEY", false);
		}
		assertFalse(mTracker.mStarted);
		assertTrue(mTracker.mHits.isEmpty());
		assertTrue(FlurryAgent.sRecords.isEmpty());
	}

	@Test
	public void loginScreenThenSilentLoginAndRestart() throws Exception
	{
		ArrayList<String> permissions = new ArrayList<String>();
		// A silent login with nothing stored reports logged out; the screen login reports logging
		// in until pump runs LoginActivity.
		assertEquals(FBConnect.STATE_LOGGED_OUT, FBConnect.Login(true, "Game", "ID", permissions));
		assertEquals(FBConnect.STATE_LOGGING_IN, FBConnect.Login(false, "Game", "ID", permissions));
		UnityHostExample.pump();
		assertFalse(FBConnect.IsBusy() || FBConnect.IsError());
		// Dropping the Facebook object acts as a restart, so the next silent login must rebuild
		// the session from what LoginActivity stored.
		FBConnect.sFB = null;
		assertEquals(FBConnect.STATE_LOGGED_IN, FBConnect.Login(true, "Game", "ID", permissions));
		// With a call in progress a failed result is reported, and afterwards a silent login is
		// expected to report logged out.
		FBConnect.sBusy = true;
		FBConnect.SetResult(true, "failed", "Test");
		assertEquals(FBConnect.STATE_LOGGED_OUT, FBConnect.Login(true, "Game", "ID", permissions));
	}

	@Test
	public void postsSendOnlyWhatTheyHold() throws Exception
	{
		FBConnect.Login(false, "Game", "ID", new ArrayList<String>());
		UnityHostExample.pump();
		// A link post holding nothing is refused, as is a picture whose data is not valid Base64;
		// the refused picture leaves nothing busy.
		assertFalse(FBConnect.PostMessageAndLink(false, "", null, "", "n", "c", "d"));
		assertFalse(FBConnect.PostMessageAndPicture("caption", "not*base64", 1, 1));
		assertFalse(FBConnect.IsBusy());
		assertTrue(FBConnect.PostMessageAndPicture("caption", "AAAAAA==", 1, 1));
		// The pending data is JSON naming photos.upload, with a picture value that starts with a
		// non-zero digit, and the caption.
		assertTrue(FBConnect.GetData().matches(".*\"method\":\"photos.upload\".*\"picture\":[1-9].*\"caption\":\"caption\".*"));
		FBConnect.Logout();
		FBConnect.RequestBasicInfo();
		assertTrue(FBConnect.IsError());
	}

	@Test
	public void gameDataIsEncryptedAndLiteDataNeedsTheEdition() throws Exception
	{
		assertNull(FileIO.LoadGameData("missing"));
		assertFalse(FileIO.DoesGameDataExist("missing"));
		assertNull(FileIO.LoadLiteGameData("lite"));
		assertFalse(FileIO.DoesLiteGameDataExist("lite"));
		FileIO.SaveGameData("save", "plain data".getBytes());
		// The stored bytes differ from the plain text, yet loading gives the plain text back.
		assertFalse(Arrays.equals("plain data".getBytes(), Files.readAllBytes(mActivity.getFileStreamPath("save").toPath())));
		assertEquals("plain data", new String(FileIO.LoadGameData("save")));
		UnityHostExample.installLite(mActivity, "lite", "lite data".getBytes());
		assertTrue(FileIO.DoesLiteGameDataExist("lite"));
		assertEquals("lite data", new String(FileIO.LoadLiteGameData("lite")));
	}

	@Test
	public void assetsLoadFromTheApkOrTheExternalFolder() throws Exception
	{
		Files.write(new File(mActivity.getExternalFilesDir(null), "x.dat").toPath(), new byte[] {7});
		assertArrayEquals(new byte[] {7}, FileIO.LoadAsset("x.dat", true));
		assertTrue(FileIO.LoadAsset("images/clock_font.png", false).length > 0);
		// x.dat exists only in the external folder, so the APK's assets give null for it; a
		// missing external file gives null too.
		assertNull(FileIO.LoadAsset("x.dat", false));
		assertNull(FileIO.LoadAsset("missing", true));
	}

	@Test
	public void purchaseWithoutPaymentEndsUnpaid() throws Exception
	{
		assertEquals("", Billing.PopMessage());
		Billing.Inst().RequestCheckBillingSupport();
		Billing.Inst().RequestPurchase("sword", "payload");
		// Nothing reaches the market until pump lets the binding connect and the broadcasts
		// arrive.
		UnityHostExample.pump();
		assertEquals("sword", UnityHostExample.sCheckouts.get(0).getStringExtra("ITEM_ID"));
		List<String> messages = UnityHostExample.popMessages();
		assertTrue(messages.get(0).startsWith("{\"type\":\"CHECK_BILLING_SUPPORTED\""));
		assertTrue(messages.get(1).startsWith("{\"type\":\"REQUEST_PURCHASE\""));
		// The third and last message is a RESPONSE_CODE broadcast; without payment no
		// PURCHASE_STATE_CHANGED follows.
		assertEquals("{\"type\":\"RESPONSE_CODE\",\"data\":{\"requestId\":2,\"responseCode\":1}}", messages.get(2));
		assertEquals(3, messages.size());
	}

	@Test
	public void paidPurchaseReachesThePurchaseState() throws Exception
	{
		// With the item marked paid, the fourth message is expected to be the purchase state, its
		// signed data naming the product.
		UnityHostExample.sMarket.setPaid("sword");
		Billing.Inst().RequestPurchase("sword");
		UnityHostExample.pump();
		String state = UnityHostExample.popMessages().get(3);
		assertTrue(state, state.matches("\\{\"type\":\"PURCHASE_STATE_CHANGED\".*productId.*sword.*"));
		Billing.Inst().ConfirmNotification("notify-sword");
		// The third request the market recorded carries exactly the confirmed id; it is read
		// without pumping again.
		String[] confirmed = UnityHostExample.sMarket.mRequests.get(2).getStringArray("NOTIFY_IDS");
		assertArrayEquals(new String[] {"notify-sword"}, confirmed);
	}
}
