package com.ralsaro.engine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.vungle.warren.Vungle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * One run of the app in Robolectric: starts EngineActivity, plays the GL thread that Robolectric
 * lacks (surface created and changed, a few frames), then acts as the engine and as the person
 * on the services' screens. The whole log is printed; the engine's calls carry the tag "engine".
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class StartRun {
	@Test
	public void run() throws Throwable {
		ShadowLog.stream = System.out;
		// The store's catalog, Vungle's rewarded placement, and a player for the media the music job plays.
		BillingClient.addProduct(EngineActivity.IAPSkus[0], 1990000, "EUR");
		Vungle.setRewardedPlacements(EngineActivity.VungleRewardedVideoId);
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));

		ActivityController<EngineActivity> controller = Robolectric.buildActivity(EngineActivity.class).setup();
		EngineActivity activity = controller.get();
		idle();

		// The GL thread: first surface, its size, then frames.
		final GameRenderer renderer = activity.mRenderer;
		Thread glThread = new Thread(() -> {
			renderer.onSurfaceCreated(null, null);
			renderer.onSurfaceChanged(null, EngineActivity.ScreenWidth, EngineActivity.ScreenHeight);
			for (int frame = 0; frame < 3; frame++)
				renderer.onDrawFrame(null);
		}, "GLThread");
		glThread.start();
		glThread.join();

		// Touch and keys reach the engine on the GL thread.
		long now = SystemClock.uptimeMillis();
		activity.mView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 200, 0));
		activity.mView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 200, 0));
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

		// The engine's calls: accelerometer, music.
		SensorHandler.SetAccelerometerRate(60);
		EngineActivity.sMusicPlayer.load("music.wav");
		EngineActivity.sMusicPlayer.setVolume(0.5f);
		idle();

		// The person accepts on the sign-in screen, then the engine reports and loads a score.
		Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, GoogleSignIn.signInScreenResult(signIn, "player-1", "Player One"));
		idle();
		String leaderboard = EngineActivity.LeaderboardIds[0].gameId;
		EngineActivity.sGoogleGame.reportScore(1200, leaderboard);
		EngineActivity.sGoogleGame.updateGCByLeaderboard(leaderboard, false);
		idle();

		// Each ad network: poll (which loads), then show.
		EngineActivity.sAdmobHandler.isInterstitialAvailable();
		idle();
		EngineActivity.sAdmobHandler.showInterstitial();
		EngineActivity.sUnityAdsHandler.isRewardedVideoAvailable();
		idle();
		EngineActivity.sUnityAdsHandler.showRewardedVideo();
		EngineActivity.sVungleHandler.showRewardedVideo();
		idle();

		// A purchase: the person on the payment screen does not pay.
		EngineActivity.sIAPHandler.purchase(EngineActivity.IAPSkus[0]);
		idle();
		System.out.println("price of " + EngineActivity.IAPSkus[0] + ": " + EngineActivity.sIAPHandler.getIAPValue(EngineActivity.IAPSkus[0]) + " " + EngineActivity.sIAPHandler.getCurrency());

		Thread.sleep(500);
		controller.pause().stop().destroy();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
