/*
 * Wraps the OpenFeint SDK for the engine. login builds the settings, initializes the SDK and then
 * sets a flag. That flag gates score submission and leaderboard display. The pause, resume and
 * exit methods pass activity lifecycle events to the SDK without checking the flag.
 */
package com.ralsaro.engine;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.Log;

import com.openfeint.api.OpenFeint;
import com.openfeint.api.OpenFeintDelegate;
import com.openfeint.api.OpenFeintSettings;
import com.openfeint.api.resource.Leaderboard;
import com.openfeint.api.resource.Score;
import com.openfeint.api.ui.Dashboard;

import java.util.HashMap;
import java.util.Map;

public class OpenFeintHandler
{
	private Context mContext;
	
	private String mAppName = "Nyan Cat: Lost In Space";
	private String mAppKey = "YOUR_APP_KEY";
	private String mAppSecret = "YOUR_APP_SECRET";
	private String mAppID = "YOUR_APP_ID";
	/**
	 * Set only by login. Until then reportScore and showLeaderboard do nothing.
	 */
	private boolean mInited = false;
	
	public OpenFeintHandler(Context context) 
	{
		mContext = context;
	}
	
	public void login()
	{		
		Map<String, Object> options = new HashMap<String, Object>();
		options.put( "SettingCloudStorageCompressionStrategy", "CloudStorageCompressionStrategyDefault" );
		// The landscape orientation request is added only when the engine activity reports
		// landscape; otherwise the option is left out.
		if(EngineActivity.getInstance().isLandscapeOriented())
		{
			options.put("RequestedOrientation", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		OpenFeintSettings settings = new OpenFeintSettings(mAppName, mAppKey, mAppSecret, mAppID, options);
	
		OpenFeint.initialize(mContext, settings, new OpenFeintDelegate(){});
		
		mInited = true;
	}
	
	public void onPause()
	{
		OpenFeint.onPause();
	}
	
	public void onResume()
	{
		OpenFeint.onResume();
	}
	
	public void onExit()
	{
		OpenFeint.onExit();
	}
	
	public void reportScore(long score, String leaderBoardId)
	{
		if(mInited)
		{
			// When no user is logged in, the score is dropped with no retry.
			if(OpenFeint.isUserLoggedIn())
			{
				Score s = new Score(score);
				

				Leaderboard l = new Leaderboard(leaderBoardId);
				s.submitTo(l, new Score.SubmitToCB() {

					@Override
					public void onSuccess(boolean newHighScore) {
					}

					@Override
					public void onFailure(String exceptionMessage) {
						
						// A failure is only logged, and the score is not kept for later.
						Log.i("JAVA / Openfeint", exceptionMessage);
					}
					
				});
			}
		}
		
	}
	
	public void showLeaderboard(String leaderBoardId)
	{
		if(mInited)
		{
			Dashboard.openLeaderboard(leaderBoardId);
		}
	}
}
