/*
 * Plays one looping asset track through a MediaPlayer that is prepared asynchronously. mInited is
 * true only between onPrepared and a stop or release, and play, pause and volume calls reach the
 * player only during that window. Otherwise the calls record their intent in mPlaying and mVolume,
 * which onPrepared applies when preparation ends.
 */
package com.ralsaro.engine;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

public class MusicPlayer implements MediaPlayer.OnPreparedListener {
	private MediaPlayer mMediaPlayer;
	private Context mContext;
	private String mMusicPath = null;
	private boolean mInited = false;
	private boolean mPlaying = true;
	private float mVolume = 1.0f;

	private AudioManager mAudioMgr;

	public MusicPlayer(Context engineContext) {
		mContext = engineContext;
		mAudioMgr = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
	}

	public void load(final String path) {
		mMusicPath = path;
		reload();
	}

	public void reload()

	{
		// Each reload discards any current player and prepares a fresh one from the stored path;
		// if no path has been loaded yet, it does nothing.
		if (mMusicPath != null) {
			try {
				if (mMediaPlayer != null) {
					release();
				}
				final AssetFileDescriptor descriptor = mContext.getAssets().openFd(mMusicPath);
				mMediaPlayer = new MediaPlayer();
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

				mMediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor .getLength());
				descriptor.close();
				mMediaPlayer.setLooping(true);
				mMediaPlayer.prepareAsync();
				mMediaPlayer.setOnPreparedListener(this);
				mInited = false;
			} catch (final Exception exc) {
				Log.e("JAVA", exc.getMessage());
			}
		}
	}

	public void release() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
		}
		mMediaPlayer = null;
		mInited = false;
	}

	public void start() {
		// Does nothing while the AudioManager reports music active, and in that case does not set
		// mPlaying either.
		if (!mAudioMgr.isMusicActive()) {
			mPlaying = true;
			if ((mMediaPlayer != null) && mInited) {
				mMediaPlayer.start();
			} else {
				// A stopped or unprepared player is rebuilt instead of started, and onPrepared
				// starts it because mPlaying is now true.
				reload();
			}
			Log.i("JAVA", "music start");
		}
	}

	public void stop() {
		mPlaying = false;
		if ((mMediaPlayer != null) && mInited) {
			mMediaPlayer.stop();
			// After stop the player must be prepared again, so the next start takes the reload
			// path.
			mInited = false;
		}
		Log.i("JAVA", "music stop");
	}

	public void pause() {
		mPlaying = false;
		if ((mMediaPlayer != null) && mInited) {
			mMediaPlayer.pause();
		}
	}

	public void setVolume(final float vol) {
		try {
			if ((mMediaPlayer != null) && mInited) {
				mMediaPlayer.setVolume(vol, vol);
			}
			// Stored even when the player is unprepared, so that onPrepared can apply it.
			mVolume = vol;
		} catch (final Exception exc) {
		}
	}

	public void onPrepared(final MediaPlayer player) {
		mInited = true;
		try {
			if (mPlaying) {
				mMediaPlayer.start();
			} else {
				mMediaPlayer.stop();
				mInited = false;
			}
		} catch (IllegalStateException ex) {
			Log.i("MusicPlayer", "MusicPlayer onPrepared failed", ex);
		}
		setVolume(mVolume);
	}

}
