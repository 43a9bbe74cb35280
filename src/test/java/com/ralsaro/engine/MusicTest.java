/*
 * Checks how MusicPlayer drives Android's MediaPlayer through Robolectric's media player shadow.
 * Before each test every source is given a 1000 ms duration with no preparation delay, and each
 * player created is recorded so the latest one can be inspected. Tests call load, start, pause,
 * stop and setVolume and read the player's state, looping flag and volumes, running idle where
 * preparation must finish first.
 */
package com.ralsaro.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.util.ArrayList;
import java.util.List;

public class MusicTest extends EngineTestBase {
	private final List<MediaPlayer> players = new ArrayList<>();
	private MusicPlayer music;

	@Before
	public void startWithPlayers() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			// As on a device, a call the player's state does not allow puts it in error.
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
			players.add(player);
		});
		start();
		music = EngineActivity.sMusicPlayer;
	}

	/**
	 * The most recently created player, taken to be the one the last load made.
	 */
	private MediaPlayer player() {
		return players.get(players.size() - 1);
	}

	private ShadowMediaPlayer shadow() {
		return shadowOf(player());
	}

	@Test
	public void assetTrackLoadsStartsPausesStopsAndTakesVolume() {
		music.load("music.wav");
		idle();
		assertEquals(1, players.size());
		assertEquals(State.STARTED, shadow().getState());
		assertTrue(player().isLooping());
		music.setVolume(0.5f);
		assertEquals(0.5f, shadow().getLeftVolume(), 0f);
		assertEquals(0.5f, shadow().getRightVolume(), 0f);
		music.pause();
		assertEquals(State.PAUSED, shadow().getState());
		music.start();
		assertTrue(player().isPlaying());
		// After a stop, the next start is followed by idle before the check, unlike the start
		// after pause, which is checked at once.
		music.stop();
		assertEquals(State.STOPPED, shadow().getState());
		music.start();
		idle();
		assertTrue(player().isPlaying());
	}

	@Test
	public void pauseOrStopBeforePreparedKeepsTrackStillUntilAStartAndStoredVolumeApplies() {
		// A pause or stop while the player is still PREPARING must keep it silent once preparation
		// ends; a later start followed by idle must make it play.
		for (boolean pause : new boolean[] { true, false }) {
			music.load("music.wav");
			if (pause)
				music.pause();
			else
				music.stop();
			assertEquals(State.PREPARING, shadow().getState());
			idle();
			assertFalse(player().isPlaying());
			music.start();
			idle();
			assertTrue(player().isPlaying());
		}
		music.load("music.wav");
		// A volume set before preparation ends must be applied once the player is ready, so 0.25
		// is read back on the left channel.
		music.setVolume(0.25f);
		idle();
		assertTrue(player().isPlaying());
		assertEquals(0.25f, shadow().getLeftVolume(), 0f);
		// A start that comes before the track is prepared undoes a pause.
		music.load("music.wav");
		music.pause();
		music.start();
		idle();
		assertTrue(player().isPlaying());
	}
}
