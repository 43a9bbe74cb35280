/*
 * Drives the Google Play Games side of the engine through Robolectric. Each test starts the
 * activity and signs in, either through the signedIn helper or by feeding results to the sign-in
 * screen. It then calls a GoogleGame method and reads three things: what reached the engine, what
 * the PlayGames log recorded, and which screen or dialog opened. The leaderboard and achievement
 * tables are static fields on EngineActivity, so tests that swap them depend on restoreIds putting
 * the saved arrays back. Engine messages are compared as exact strings, so any change to their
 * wording breaks these assertions.
 */
package com.ralsaro.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.games.Games;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

public class GoogleGameTest extends EngineTestBase {
	private static final String ACTIONS = "com.google.android.gms.games.";
	/**
	 * JUnit builds a new instance for each test, so these fields hold the tables as they were
	 * before the test body replaced them; restoreIds copies them back.
	 */
	private final EngineActivity.IdPair[] leaderboards = EngineActivity.LeaderboardIds;
	private final EngineActivity.IdPair[] achievements = EngineActivity.AchievementIds;

	@After
	public void restoreIds() {
		EngineActivity.LeaderboardIds = leaderboards;
		EngineActivity.AchievementIds = achievements;
	}

	/**
	 * Reads the static EngineActivity.sGoogleGame after start and signIn, so the test calls
	 * methods on the same shared instance the activity holds.
	 */
	private GoogleGame signedIn(String playerId, String name) {
		start();
		signIn(playerId, name);
		return EngineActivity.sGoogleGame;
	}

	/**
	 * Takes the next activity started for a result from the shadow and returns only its intent, or
	 * null when none was started. Each call consumes one entry, so asking twice for the same
	 * launch gives null the second time.
	 */
	private Intent nextScreen() {
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		return started == null ? null : started.intent;
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Returns a subList view of the engine messages logged after mark, which must be a size read
	 * earlier. For example, with 5 messages at mark and 8 now it gives the last 3.
	 */
	private static List<String> engineSince(int mark) {
		List<String> all = engine();
		return all.subList(mark, all.size());
	}

	@Test
	public void signInScreenAcceptedReachesTheEngine() {
		signedIn("p12", "Ann");
		assertEquals("GoogleGame.loginDoneCallback(p12, Ann)", lastEngine("GoogleGame.loginDoneCallback"));
	}

	@Test
	public void cancelledSignInShowsMessageAndRetriesWhileTriesLeft() {
		start();
		// Three attempts: the first carries SIGN_IN_CANCELLED and the next two carry no data at
		// all, yet each must show the same cancel message. Closing the message starts a new
		// sign-in screen until the tries run out. After the third, no screen starts and the engine
		// never hears of a login.
		Intent[] results = { GoogleSignIn.signInScreenResult(GoogleSignInStatusCodes.SIGN_IN_CANCELLED), null, null };
		for (int attempt = 0; attempt < 3; attempt++) {
			Intent screen = nextScreen();
			assertNotNull(screen);
			shadowOf(activity).receiveResult(screen, Activity.RESULT_CANCELED, results[attempt]);
			idle();
			AlertDialog message = dialog();
			assertTrue(message.isShowing());
			assertEquals("The sign in was cancelled by the user.", shadowOf(message).getMessage().toString());
			message.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
			idle();
		}
		assertNull(nextScreen());
		assertNull(lastEngine("GoogleGame.loginDoneCallback"));
	}

	@Test
	public void signInFailureMessagesNameEachStatus() {
		start();
		Intent screen = nextScreen();
		// 4242 has no named text, so it must fall back to the generic message with the code in
		// brackets.
		int[] codes = { GoogleSignInStatusCodes.SIGN_IN_FAILED, CommonStatusCodes.INTERNAL_ERROR, CommonStatusCodes.NETWORK_ERROR,
				GoogleSignInStatusCodes.SIGN_IN_CURRENTLY_IN_PROGRESS, CommonStatusCodes.INVALID_ACCOUNT, 4242 };
		String[] messages = { "The sign in attempt didn't succeed with the current account.", "An internal error occurred.",
				"A network error occurred.",
				"A sign in process is currently in progress and the current one cannot continue.",
				"The client attempted to connect to the service with an invalid account name specified.",
				"Unknown error (4242)" };
		for (int i = 0; i < codes.length; i++) {
			// Every result goes to the same screen intent, and each must leave its own text in the
			// latest dialog.
			shadowOf(activity).receiveResult(screen, Activity.RESULT_CANCELED, GoogleSignIn.signInScreenResult(codes[i]));
			idle();
			assertEquals(messages[i], shadowOf(dialog()).getMessage().toString());
		}
	}

	@Test
	public void leaderboardScoresComeBackPublicAndFriendsAndShow() {
		// Maps the engine's name best13 to the service id lb-13. Names missing from this table are
		// ignored, as the nope calls at the end check.
		EngineActivity.LeaderboardIds = new EngineActivity.IdPair[] { new EngineActivity.IdPair("best13", "lb-13") };
		Games.setFriends("f13", "Fay");
		Games.setPlayerScore("lb-13", "f13", "Fay", 500);
		Games.setPlayerScore("lb-13", "s13", "Sam", 900);
		GoogleGame game = signedIn("me13", "Mo");
		game.reportScore(700, "best13");
		idle();

		// Public scores come back ranked by value: Sam 900, the player 700 and Fay 500 get ranks 1
		// to 3. The done callback comes last, with false for the public board.
		int mark = engine().size();
		game.updateGCByLeaderboard("best13", false);
		idle();
		List<String> scores = engineSince(mark);
		assertTrue(scores.contains("GoogleGame.updateGCSScoresCallback(best13, s13, Sam, 900, 1)"));
		assertTrue(scores.contains("GoogleGame.updateGCSScoresCallback(best13, me13, Mo, 700, 2)"));
		assertTrue(scores.contains("GoogleGame.updateGCSScoresCallback(best13, f13, Fay, 500, 3)"));
		assertEquals("GoogleGame.updateGCScoresDoneCallback(best13, false)", scores.get(scores.size() - 1));

		mark = engine().size();
		// With true only the player and friends are listed, so the ranks become 1 and 2. Sam is
		// not a friend and must not appear in any call.
		game.updateGCByLeaderboard("best13", true);
		idle();
		scores = engineSince(mark);
		assertTrue(scores.contains("GoogleGame.updateGCFScoresCallback(best13, me13, 700, 1)"));
		assertTrue(scores.contains("GoogleGame.updateGCFScoresCallback(best13, f13, 500, 2)"));
		assertEquals("GoogleGame.updateGCScoresDoneCallback(best13, true)", scores.get(scores.size() - 1));
		for (String call : scores)
			assertFalse(call, call.contains("s13"));

		game.showLeaderboard("best13");
		idle();
		Intent screen = nextScreen();
		assertEquals(ACTIONS + "SHOW_LEADERBOARD", screen.getAction());
		assertEquals("lb-13", screen.getStringExtra("leaderboardId"));

		// An unknown name must be ignored by all three calls: no engine message, no new PlayGames
		// log line and no screen.
		mark = engine().size();
		int submitted = log("PlayGames").size();
		game.reportScore(800, "nope");
		game.updateGCByLeaderboard("nope", false);
		game.showLeaderboard("nope");
		idle();
		assertEquals(mark, engine().size());
		assertEquals(submitted, log("PlayGames").size());
		assertNull(nextScreen());
	}

	@Test
	public void achievementsProgressUnlockAndShow() {
		EngineActivity.AchievementIds = new EngineActivity.IdPair[] { new EngineActivity.IdPair("half14", "a-14h"),
				new EngineActivity.IdPair("full14", "a-14f") };
		GoogleGame game = signedIn("p14", "Ida");
		// Progress below 100 is sent as steps without an unlock, while 100 unlocks. Both use the
		// service ids from the table.
		game.reportAchievement("half14", 40);
		game.reportAchievement("full14", 100);
		List<String> service = log("PlayGames");
		assertTrue(service.contains("setSteps a-14h 40"));
		assertFalse(service.contains("unlock a-14h"));
		assertTrue(service.contains("unlock a-14f"));

		game.showAchievements();
		idle();
		assertEquals(ACTIONS + "SHOW_ACHIEVEMENTS", nextScreen().getAction());
	}

	@Test
	public void friendsArriveAfterConsentIsGranted() {
		// With consent required, asking for friends must first launch an intent sender with
		// request code 3001. A cancelled answer to it must bring nothing to the engine.
		Games.setFriends("f15a", "Ann", "f15b", "Bob");
		Games.setFriendsConsentRequired(true);
		GoogleGame game = signedIn("p15", "Eve");
		int mark = engine().size();
		game.requestGCFriends();
		idle();
		assertEquals(3001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
		shadowOf(activity).callOnActivityResult(3001, Activity.RESULT_CANCELED, null);
		idle();
		assertEquals(mark, engine().size());

		// Only RESULT_OK lets the friends through, each as its own callback in the order set,
		// followed by one done callback.
		shadowOf(activity).callOnActivityResult(3001, Activity.RESULT_OK, null);
		idle();
		assertEquals(List.of("GoogleGame.addFriendCallback(f15a, Ann)", "GoogleGame.addFriendCallback(f15b, Bob)",
				"GoogleGame.requestGCFriendsDoneCallback()"), engineSince(mark));
	}

	/**
	 * Opens the overlay, checks that it has three items, picks one and returns the action of the
	 * screen it started, or null when the choice opens nothing. The menu must close either way.
	 */
	private String overlayChoice(int item) {
		EngineActivity.sGoogleGame.showOverlay();
		idle();
		AlertDialog menu = dialog();
		assertEquals(3, shadowOf(menu).getItems().length);
		shadowOf(menu).clickOnItem(item);
		idle();
		assertFalse(menu.isShowing());
		Intent screen = nextScreen();
		return screen == null ? null : screen.getAction();
	}

	@Test
	public void overlayMenuOpensLeaderboardsAchievementsOrCloses() {
		signedIn("p16", "Uma");
		assertEquals(ACTIONS + "SHOW_ALL_LEADERBOARDS", overlayChoice(0));
		assertEquals(ACTIONS + "SHOW_ACHIEVEMENTS", overlayChoice(1));
		assertNull(overlayChoice(2));
	}

	@Test
	public void cloudValuesSurviveSyncOntoANewDevice() {
		// Sets values and syncs, then clears the local store cloud_data_google and signs out of
		// the device, so a new sign-in starts with only the synced copy. After gems17 is set to 9
		// and synced again, gold17 comes back as 120 from the cloud, while the newer local 9 for
		// gems17 wins.
		GoogleGame game = signedIn("p17", "Cal");
		game.cloudSetValue("gold17", "120");
		game.cloudSetValue("gems17", "7");
		assertEquals("120", game.cloudGetValue("gold17"));
		game.cloudSync();
		idle();

		activity.getSharedPreferences("cloud_data_google", 0).edit().clear().commit();
		GoogleSignIn.signOutOfDevice();
		GoogleGame fresh = signedIn("p17", "Cal");
		fresh.cloudSetValue("gems17", "9");
		fresh.cloudSync();
		idle();
		assertEquals("120", fresh.cloudGetValue("gold17"));
		assertEquals("9", fresh.cloudGetValue("gems17"));
	}
}
