package com.ralsaro.engine;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.Games;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;
import com.unity3d.ads.UnityAds;
import com.vungle.warren.Vungle;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts EngineActivity as the program does and reads what reached the engine (tag "engine").
 * Every test runs on the same Robolectric configuration, so one sandbox holds the engine library.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class EngineTestBase {
	protected ActivityController<EngineActivity> controller;
	protected EngineActivity activity;

	@Before
	public void resetProcessState() throws Exception {
		// The renderer's first-call flags outlive activities within a process, as on a device.
		GameRenderer.firstCreated = true;
		Field firstChange = GameRenderer.class.getDeclaredField("firstChange");
		firstChange.setAccessible(true);
		firstChange.setBoolean(null, true);
		// What the person and the services do, back to the stand-ins' defaults.
		RewardedAd.setViewerWatchesToEnd(true);
		UserMessagingPlatform.setUp(ConsentInformation.ConsentStatus.REQUIRED, true, "1111111111");
		UserMessagingPlatform.setUpdateFails(false);
		GoogleSignIn.signOutOfDevice();
		Games.setFriends();
		Games.setFriendsConsentRequired(false);
		BillingClient.setNextPurchasePaid(false);
		UnityAds.setViewerWatchesToEnd(true);
		Vungle.setViewerWatchesToEnd(true);
		Vungle.setPlayFails(false);
		Vungle.setRewardedPlacements();
	}

	protected EngineActivity start() {
		controller = Robolectric.buildActivity(EngineActivity.class).setup();
		activity = controller.get();
		idle();
		return activity;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The messages logged under a tag, oldest first. */
	protected static List<String> log(String tag) {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			messages.add(item.msg);
		return messages;
	}

	protected static List<String> engine() {
		return log("engine");
	}

	/** The last call to the engine that starts with prefix, or null. */
	protected static String lastEngine(String prefix) {
		String last = null;
		for (String message : engine())
			if (message.startsWith(prefix))
				last = message;
		return last;
	}

	/** Waits for a call that the GL thread makes. */
	protected static void awaitEngine(String message) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			if (engine().contains(message))
				return;
			Thread.sleep(20);
		}
		fail("engine never got " + message + "; it got " + engine());
	}

	/** The person accepts on the sign-in screen that login started. */
	protected void signIn(String playerId, String name) {
		Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(screen, Activity.RESULT_OK, GoogleSignIn.signInScreenResult(screen, playerId, name));
		idle();
	}
}
