/*
 * Checks what the ads consent step and the three ad networks report to the engine, by reading the
 * engine's log after each step. Each test sets what the consent service and ad networks will do,
 * starts the activity, drives a handler and then reads back calls. since keeps a mark in the
 * engine log so that each check sees only the calls made after the one before it, even across
 * several starts in one test. The banner tests find the bar that holds the AdView in the content
 * view and read its gravity and margins.
 */
package com.ralsaro.engine;

import static android.view.Gravity.BOTTOM;
import static android.view.Gravity.CENTER_HORIZONTAL;
import static android.view.Gravity.CENTER_VERTICAL;
import static android.view.Gravity.LEFT;
import static android.view.Gravity.RIGHT;
import static android.view.Gravity.TOP;
import static com.google.android.ump.ConsentInformation.ConsentStatus.NOT_REQUIRED;
import static com.google.android.ump.ConsentInformation.ConsentStatus.OBTAINED;
import static com.google.android.ump.ConsentInformation.ConsentStatus.REQUIRED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.ump.UserMessagingPlatform;
import com.unity3d.ads.UnityAds;
import com.vungle.warren.Vungle;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

public class AdsTest extends EngineTestBase {
	private static final String CONSENT = "AdsConsentHandler.returnConsent";
	/**
	 * Index in the engine log up to which calls have already been looked at.
	 */
	private int mark;

	/** The last call to the engine starting with prefix since the previous look, or null. */
	private String since(String prefix) {
		List<String> calls = engine();
		String last = null;
		for (int i = mark; i < calls.size(); i++)
			if (calls.get(i).startsWith(prefix))
				last = calls.get(i);
		// The mark moves to the end even when nothing matched. If the log holds 5 calls, the next
		// look starts at index 5 and cannot see an old match again.
		mark = calls.size();
		return last;
	}

	private LinearLayout bar() {
		// Returns the first LinearLayout among the content view's children, or null when there is
		// none.
		ViewGroup content = activity.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++)
			if (content.getChildAt(i) instanceof LinearLayout)
				return (LinearLayout) content.getChildAt(i);
		return null;
	}

	private AdView showBanner(int cell) {
		EngineActivity.sAdmobHandler.showBanner(cell);
		idle();
		// The AdView is read as the bar's first child.
		return (AdView) bar().getChildAt(0);
	}

	private static void hideBanner() {
		EngineActivity.sAdmobHandler.hideBanner();
		idle();
	}

	@Test
	public void consentAnswerReachesTheEngine() {
		start();
		assertEquals(CONSENT + "(true)", since(CONSENT));
		// Each start builds a new activity, and since sees only that start's calls. With the
		// answer "0000000000" the engine gets false, while the default answer set in the base
		// class gave true.
		UserMessagingPlatform.setUp(REQUIRED, true, "0000000000");
		start();
		assertEquals(CONSENT + "(false)", since(CONSENT));
		// A form closed with no answer stored is no consent.
		UserMessagingPlatform.setUp(REQUIRED, true, "");
		start();
		assertEquals(CONSENT + "(false)", since(CONSENT));
		// With consent not required the engine gets true even though no answer is stored.
		UserMessagingPlatform.setUp(NOT_REQUIRED, false, "");
		start();
		assertEquals(CONSENT + "(true)", since(CONSENT));
		UserMessagingPlatform.setUpdateFails(true);
		start();
		assertEquals(CONSENT + "(false)", since(CONSENT));
	}

	@Test
	public void storedConsentIsReadWithoutTheFormAndNoFormWhileRequiredRefuses() {
		// A person gave purpose 1 only, on an earlier run.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("IABTCF_PurposeConsents", "1000000000").commit();
		// With status OBTAINED the preference stored earlier decides: the engine gets true and no
		// form answer is logged.
		UserMessagingPlatform.setUp(OBTAINED, true, "0000000000");
		start();
		assertEquals(CONSENT + "(true)", since(CONSENT));
		for (String message : log("UMP"))
			assertFalse(message, message.startsWith("consent form answered"));
		// With consent required and false as the second argument, the answer string is not used
		// and the engine gets false.
		UserMessagingPlatform.setUp(REQUIRED, false, "1111111111");
		start();
		assertEquals(CONSENT + "(false)", since(CONSENT));
	}

	@Test
	public void admobInterstitialShowsFinishesUnrewardedAndLoadsAgain() {
		start();
		AdmobHandler admob = EngineActivity.sAdmobHandler;
		assertNotNull(since("AdmobHandler.initializeDone()"));
		assertTrue(admob.isInterstitialAvailable());
		admob.showInterstitial();
		idle();
		assertEquals("AdmobHandler.AdFinished(false)", since("AdmobHandler.AdFinished"));
		assertTrue(admob.isInterstitialAvailable());
		// The count is 2: one load before the show and one after it, both with npa=1 and rdp=1.
		String load = "loadAd " + EngineActivity.AdmobInterstitialId + " extras={npa=1, rdp=1}";
		assertEquals(2, log("MobileAds").stream().filter(load::equals).count());
	}

	@Test
	public void admobRewardedRewardsOnlyAViewerWhoWatchesToTheEnd() {
		start();
		AdmobHandler admob = EngineActivity.sAdmobHandler;
		assertTrue(admob.isRewardedVideoAvailable());
		admob.showRewardedVideo();
		idle();
		assertEquals("AdmobHandler.AdFinished(true)", since("AdmobHandler.AdFinished"));
		// From here the viewer stops before the end. The ad is still available, because a new one
		// was loaded after the first show.
		RewardedAd.setViewerWatchesToEnd(false);
		assertTrue(admob.isRewardedVideoAvailable());
		admob.showRewardedVideo();
		idle();
		assertEquals("AdmobHandler.AdFinished(false)", since("AdmobHandler.AdFinished"));
	}

	@Test
	public void admobBannerShowsAtBottomCentreHidesAndLaterConsentReachesItsRequest() {
		start();
		// Cell 7 is row 7/3 = 2 (BOTTOM) and column 7%3 = 1 (CENTER_HORIZONTAL).
		AdView banner = showBanner(7);
		assertTrue(banner.isShown());
		assertEquals(BOTTOM | CENTER_HORIZONTAL, bar().getGravity());
		hideBanner();
		// Hiding takes the AdView out of its parent and leaves the bar empty.
		assertNull(banner.getParent());
		assertEquals(0, bar().getChildCount());

		List<String> ads = log("MobileAds");
		assertTrue(ads.contains("loadAd " + EngineActivity.AdmobBannerId + " extras={npa=1, rdp=1}"));
		// Once consent is given, the next banner load has empty extras; it is the last MobileAds
		// entry.
		EngineActivity.sAdmobHandler.updateConsentStatus(true);
		EngineActivity.sAdmobHandler.cacheBanner();
		ads = log("MobileAds");
		assertEquals("loadAd " + EngineActivity.AdmobBannerId + " extras={}", ads.get(ads.size() - 1));

		// Before the SDK has started there is no banner yet: a cache call loads nothing.
		new AdmobHandler(activity, activity, "", "", EngineActivity.AdmobBannerId, true).cacheBanner();
		assertEquals(ads.size(), log("MobileAds").size());
	}

	@Test
	@Config(qualifiers = "w1080dp-h1920dp-mdpi")
	public void admobBannerMinusOneUsesScreenMarginsAndGridCellsClearThem() {
		start();
		AdView banner = showBanner(-1);
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) banner.getLayoutParams();
		assertEquals(356, params.leftMargin);
		assertEquals(192, params.topMargin);
		assertEquals(TOP | LEFT, bar().getGravity());
		hideBanner();
		params = (ViewGroup.MarginLayoutParams) showBanner(0).getLayoutParams();
		assertEquals(0, params.leftMargin);
		assertEquals(0, params.topMargin);
	}

	@Test
	public void admobBannerGridMapsCellsAndOutOfRangeFallsBackToTopLeft() {
		start();
		int[] rows = { TOP, CENTER_VERTICAL, BOTTOM };
		int[] cols = { LEFT, CENTER_HORIZONTAL, RIGHT };
		// The first nine cells follow the grid; 9 and -2 fall back to TOP|LEFT, and 14 gives
		// TOP|RIGHT.
		int[] cells = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 14, -2 };
		int[] outside = { TOP | LEFT, TOP | RIGHT, TOP | LEFT };
		for (int i = 0; i < cells.length; i++) {
			showBanner(cells[i]);
			// For index 5 this is rows[1] | cols[2], that is CENTER_VERTICAL | RIGHT; for index 10
			// it is outside[1].
			int expected = i < 9 ? rows[i / 3] | cols[i % 3] : outside[i - 9];
			assertEquals("cell " + cells[i], expected, bar().getGravity());
			hideBanner();
		}
	}

	@Test
	public void unityAdsRewardOnlyCompletedRewardedVideos() {
		start();
		UnityAdsHandler unity = EngineActivity.sUnityAdsHandler;
		assertNotNull(since("UnityAdsHandler.initializeDone()"));
		// The consent metadata is committed with both values false at start-up.
		assertTrue(log("UnityAds").contains("MetaData commit {gdpr.consent=false, privacy.consent=false}"));
		// The first availability checks start the loads; their answers are only true after the
		// main looper runs.
		unity.isInterstitialAvailable();
		unity.isRewardedVideoAvailable();
		idle();
		assertTrue(unity.isInterstitialAvailable() && unity.isRewardedVideoAvailable());
		unity.showRewardedVideo();
		idle();
		assertEquals("UnityAdsHandler.AdFinished(true)", since("UnityAdsHandler.AdFinished"));
		unity.showInterstitial();
		idle();
		assertEquals("UnityAdsHandler.AdFinished(false)", since("UnityAdsHandler.AdFinished"));
		UnityAds.setViewerWatchesToEnd(false);
		assertTrue(unity.isRewardedVideoAvailable());
		unity.showRewardedVideo();
		idle();
		assertEquals("UnityAdsHandler.AdFinished(false)", since("UnityAdsHandler.AdFinished"));
	}

	@Test
	public void vungleRewardsOnlyARewardedPlacementWatchedToTheEnd() {
		// Registered before start so that this id counts as rewarded; the base class clears the
		// list before each test.
		Vungle.setRewardedPlacements(EngineActivity.VungleRewardedVideoId);
		start();
		VungleHandler vungle = EngineActivity.sVungleHandler;
		assertNotNull(since("VungleHandler.initializeDone()"));
		assertTrue(vungle.isInterstitialAvailable() && vungle.isRewardedVideoAvailable());
		vungle.showRewardedVideo();
		idle();
		assertEquals("VungleHandler.AdFinished(true)", since("VungleHandler.AdFinished"));
		vungle.showInterstitial();
		idle();
		assertEquals("VungleHandler.AdFinished(false)", since("VungleHandler.AdFinished"));
		Vungle.setViewerWatchesToEnd(false);
		vungle.showRewardedVideo();
		idle();
		assertEquals("VungleHandler.AdFinished(false)", since("VungleHandler.AdFinished"));
		assertTrue(vungle.isRewardedVideoAvailable());
		// A play that fails also finishes unrewarded.
		Vungle.setPlayFails(true);
		vungle.showRewardedVideo();
		idle();
		assertEquals("VungleHandler.AdFinished(false)", since("VungleHandler.AdFinished"));
	}
}
