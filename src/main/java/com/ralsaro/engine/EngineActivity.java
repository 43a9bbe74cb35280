package com.ralsaro.engine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import java.io.File;

/**
 * The start: loads the engine library, shows the GL surface and creates every handler the engine
 * calls. Each handler is held in a static field so the engine reaches its public methods; the
 * activity's life cycle, activity results and key presses are forwarded to them.
 */
public class EngineActivity extends Activity {
	private static final String TAG = "JAVA";

	static {
		System.loadLibrary("engine");
	}

	// Settings read by onCreate when it builds the handlers. A run may set them before it starts
	// the activity.
	public static String AdmobInterstitialId = "YOUR_ADMOB_INTERSTITIAL_ID";
	public static String AdmobRewardedVideoId = "YOUR_ADMOB_REWARDED_VIDEO_ID";
	public static String AdmobBannerId = "YOUR_ADMOB_BANNER_ID";
	public static String UnityGameId = "YOUR_UNITY_GAME_ID";
	public static String UnityInterstitialId = "YOUR_UNITY_INTERSTITIAL_ID";
	public static String UnityRewardedVideoId = "YOUR_UNITY_REWARDED_VIDEO_ID";
	public static String UnityBannerId = "YOUR_UNITY_BANNER_ID";
	public static String VungleAppId = "YOUR_VUNGLE_APP_ID";
	public static String VungleInterstitialId = "YOUR_VUNGLE_INTERSTITIAL_ID";
	public static String VungleRewardedVideoId = "YOUR_VUNGLE_REWARDED_VIDEO_ID";
	public static IdPair[] LeaderboardIds = { new IdPair("YOUR_LEADERBOARD_NAME", "YOUR_LEADERBOARD_ID") };
	public static IdPair[] AchievementIds = { new IdPair("YOUR_ACHIEVEMENT_NAME", "YOUR_ACHIEVEMENT_ID") };
	public static String[] IAPSkus = { "YOUR_SKU_ID" };
	public static String[] IAPConsumables = { "YOUR_CONSUMABLE_SKU_ID" };
	public static String IAPBase64PublicKey = "YOUR_BASE64_PUBLIC_KEY";

	/**
	 * Read by GameSurfaceView and GameRenderer: the EGL context is kept across pause, so a
	 * surface change does not reload GL resources.
	 */
	public static boolean CanPreserveContext = true;
	/**
	 * The display size, set before the surface view is made.
	 */
	public static int ScreenWidth;
	public static int ScreenHeight;

	public static SensorHandler sSensorHandler;
	public static MusicPlayer sMusicPlayer;
	public static AdsConsentHandler sAdsConsentHandler;
	public static AdmobHandler sAdmobHandler;
	public static UnityAdsHandler sUnityAdsHandler;
	public static VungleHandler sVungleHandler;
	public static GoogleGame sGoogleGame;
	public static IAPHandler sIAPHandler;

	private static EngineActivity instance;
	private Handler mJobHandler;
	GameSurfaceView mView;
	GameRenderer mRenderer;

	/**
	 * Maps a name the game uses to the id the service knows.
	 */
	public static class IdPair {
		public String gameId;
		public String apiId;

		public IdPair(String gameId, String apiId) {
			this.gameId = gameId;
			this.apiId = apiId;
		}
	}

	public static EngineActivity getInstance() {
		return instance;
	}

	/**
	 * Runs its jobs on the main thread.
	 */
	public Handler getJobHandler() {
		return mJobHandler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "EngineActivity onCreate");
		instance = this;
		mJobHandler = new Handler(Looper.getMainLooper());

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
		ScreenWidth = metrics.widthPixels;
		ScreenHeight = metrics.heightPixels;

		mRenderer = new GameRenderer(this);
		mView = new GameSurfaceView(this);
		mView.setRenderer(mRenderer);
		setContentView(mView);

		sSensorHandler = new SensorHandler((SensorManager) getSystemService(SENSOR_SERVICE), true, true);
		sMusicPlayer = new MusicPlayer(this);
		sAdsConsentHandler = new AdsConsentHandler(this, this);
		sAdmobHandler = new AdmobHandler(this, this, AdmobInterstitialId, AdmobRewardedVideoId, AdmobBannerId, false);
		sUnityAdsHandler = new UnityAdsHandler(this, UnityGameId, UnityInterstitialId, UnityRewardedVideoId, UnityBannerId, false);
		sVungleHandler = new VungleHandler(this, VungleAppId, VungleInterstitialId, VungleRewardedVideoId, false);
		sGoogleGame = new GoogleGame(this, LeaderboardIds, AchievementIds);
		sIAPHandler = new GoogleIAP(this, IAPConsumables, IAPBase64PublicKey);
		sIAPHandler.onCreate(this, IAPSkus);
	}

	@Override
	protected void onStart() {
		super.onStart();
		sGoogleGame.onStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mView.onResume();
		sSensorHandler.resume();
		sAdmobHandler.onResume();
		sVungleHandler.onResume();
		sGoogleGame.onResume();
		sIAPHandler.onResume();
	}

	@Override
	protected void onPause() {
		mView.onPause();
		sSensorHandler.pause();
		sAdmobHandler.onPause();
		sVungleHandler.onPause();
		sGoogleGame.onPause();
		sIAPHandler.onPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		sGoogleGame.onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		sMusicPlayer.release();
		sAdmobHandler.onDestroy();
		sGoogleGame.onExit();
		sIAPHandler.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		sGoogleGame.onActivtityResult(requestCode, resultCode, data);
		sIAPHandler.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (isVolumeKey(keyCode))
			return super.onKeyDown(keyCode, event);
		GameSurfaceView.addKeyEvent(keyCode, false);
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (isVolumeKey(keyCode))
			return super.onKeyUp(keyCode, event);
		GameSurfaceView.addKeyEvent(keyCode, true);
		return true;
	}

	/**
	 * Volume keys stay with the system so the player can still change the volume.
	 */
	private static boolean isVolumeKey(int keyCode) {
		return keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				|| keyCode == KeyEvent.KEYCODE_VOLUME_MUTE;
	}

	/**
	 * Called on the GL thread after each frame. Nothing waits on it in this version.
	 */
	public void onAfterRender() {
	}

	public static int GetFullscreenFlags() {
		return View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
	}

	/**
	 * The main expansion file's path, named as Play stores it: main.versionCode.package.obb in
	 * the app's obb folder.
	 */
	public static String getMainExpansionAPKFileName() {
		EngineActivity activity = getInstance();
		int versionCode = 0;
		try {
			versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.w(TAG, e.toString());
		}
		return new File(activity.getObbDir(), "main." + versionCode + "." + activity.getPackageName() + ".obb").getPath();
	}

	/**
	 * Warns that the screen is smaller than the game expects; start-up goes on. Called from the
	 * GL thread, so the dialog is shown on the main thread.
	 */
	public static void alertSmallResolution() {
		final EngineActivity activity = getInstance();
		activity.getJobHandler().post(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(activity)
						.setMessage("The screen resolution of this device is too small, the game may not display correctly.")
						.setNeutralButton("Ok", null)
						.show();
			}
		});
	}

	public static void Admob_cacheInterstitial() {
		getInstance().getJobHandler().post(new Runnable() {
			@Override
			public void run() {
				sAdmobHandler.cacheInterstitial();
			}
		});
	}

	public static void Admob_cacheRewardedVideo() {
		getInstance().getJobHandler().post(new Runnable() {
			@Override
			public void run() {
				sAdmobHandler.cacheRewardedVideo();
			}
		});
	}

	/**
	 * No analytics SDK is in this version: the event is logged.
	 */
	public static void gaLogEvent(String category, String action, String label, int value) {
		Log.i("gaLogEvent", category + " " + action + " " + label + " " + value);
	}

	public static native void nativePlayerAuthorized();

	public static native void nativePurchaseSucceeded(String sku, int value);

	public static native void nativePurchaseFailed(String sku, int value);

	public static native void nativePurchasePending(int value);
}
