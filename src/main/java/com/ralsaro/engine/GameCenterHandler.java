/*
 * Abstract base for a game-services integration. Subclasses supply login, leaderboards,
 * achievements, the overlay and a cloud key-value store. This class holds the Android context, a
 * login flag and a per-leaderboard cache of friend scores, and its lifecycle hooks are empty
 * defaults that subclasses override only as needed.
 */
package com.ralsaro.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Vector;

public abstract class GameCenterHandler {
	
	public abstract void login();
	public abstract void showLeaderboard(String leaderboardId);
	public abstract void reportScore(long score, String leaderboardId);
	public abstract void showAchievements();	
	public abstract void reportAchievement(String achievementId, double pct);
	public abstract void showOverlay();

	/**
	 * Friend scores grouped by leaderboard name; getFriendScores reads this list, and nothing in
	 * this class fills it.
	 */
	protected Vector<LeaderBoardScores> mFriendScores = new Vector<LeaderBoardScores>();
	
    protected class LeaderBoardScores
    {
    	public String name = "";
    	public Vector<FriendScore> scores = null;
    }
	
    protected class FriendScore
    {
    	public FriendScore()
    	{
    		
    	}
    	public FriendScore(String id, String nam, int points, boolean me)
    	{
    		this.id = id; name = nam; score = points; isMe = me;
    	}
    	public String id = "";
    	public String name = "";
    	public int score = 0;
    	public boolean isMe = false;
    }

    public void onPause() {}
    
	/**
	 * Reads loggedIn, which starts false and is never set in this class.
	 */
	public boolean IsLoggedIn()
	{
		return loggedIn;
	}
	
	public abstract void startDownloadBuddyScores(String leaderBoardName);
	
	/**
	 * Searches the list in order and returns the first entry whose name matches. It returns null
	 * when no entry matches, and also when the matching entry's scores were never set.
	 */
	public Vector<FriendScore> getFriendScores(String leaderBoardName)
	{
		for (LeaderBoardScores score: mFriendScores)
			if (score.name.equals(leaderBoardName)) return score.scores;
		return null;
	}
	
	public void onResume() {}
	
	public void onStop() {}
	
	public void onActivtityResult(int request, int response, Intent intent) { }
	    
	public void onStart(Activity activity) { }
    
    public void onExit() { }
    
	public abstract void cloudSync();
	
	public abstract void cloudSetValue(String key, String value);
	
	public abstract String cloudGetValue(String key);
	
	protected Context mContext = null;
	protected boolean loggedIn = false;
	
	public GameCenterHandler(Context context)
	{
		mContext = context;
	}
}
