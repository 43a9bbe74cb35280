/*
 * Wraps Google Play Games sign-in, leaderboards, achievements, the friends list and a small
 * key/value store for the host engine, and reports results to native code through static native
 * callbacks. The constructor builds a sign-in client and calls login. Login tries the cached
 * account first, then silent sign-in, then the interactive sign-in screen, whose outcome is
 * handled in onActivtityResult. onConnected is the only method that sets loggedIn to true and
 * creates the per-account clients, and onDisconnected clears them, so most public calls check
 * loggedIn, and often the client, before use. Key/value data lives in an in-memory map backed by
 * SharedPreferences and is merged into a saved-game snapshot by cloudSync.
 */
package com.ralsaro.engine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.LinearLayout;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.EventsClient;
import com.google.android.gms.games.FriendsResolutionRequiredException;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayerBuffer;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class GoogleGame {

	private final String TAG="[DEBUG][Google Games Services]";
	/**
	 * Name of the SharedPreferences file that cloudSetValue writes to and cloudGetValue falls back
	 * on.
	 */
	private static final String SHARED_GOOGLE_CLOUD="cloud_data_google";
	private static final int RC_UNUSED                =   5001;
	/**
	 * Of these request codes, onActivtityResult reacts only to RC_SIGN_IN and
	 * SHOW_SHARING_FRIENDS_CONSENT; the leaderboard and achievement codes only tag screens whose
	 * results are not read.
	 */
	private static final int RC_SIGN_IN               =   9001;
	private static final int RC_ACHIEVEMENT_UI        =   9003;
	private static final int RC_LEADERBOARD_UI        =   9004;
	private static final int RC_SAVED_GAMES           =   9009;
	private static final int SHOW_SHARING_FRIENDS_CONSENT = 3001;
	/**
	 * Set only after the sign-in client is built, so login returns at once if the constructor
	 * failed before that point.
	 */
	protected    	boolean initialized=false;
	protected    	boolean loggedIn=false;
	/**
	 * Set by login before the asynchronous sign-in starts, and cleared by onConnected or by the Ok
	 * button of the failure dialog; onResume does not start a new login while it is true.
	 */
	protected       boolean loginInProgress=false;
	/**
	 * Counts every login call that gets past the initialized and loggedIn guards, and bounds
	 * automatic retries: onResume retries while it is below 4, and the failure dialog while it is
	 * below 3.
	 */
	protected       int loginTries=0;
	Activity mActivity;
	private PlayersClient mPlayersClient;
	private AchievementsClient mAchievementsClient;
	private LeaderboardsClient mLeaderboardsClient;
	private EventsClient mEventsClient;
	/**
	 * Each pair maps an engine-side name (gameId) to a service id (apiId); the lookup helpers
	 * return an empty string when an array is null.
	 */
	EngineActivity.IdPair[]  mLeaderboardIds;
	EngineActivity.IdPair[]  mAchievementIds;
	private GoogleSignInClient mGoogleSignInClient;
	private GoogleSignInAccount signedInAccount;
	/**
	 * The same scope set is used to build the sign-in client and to test whether a cached account
	 * still grants every scope needed.
	 */
	private GoogleSignInOptions signInOptions = GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;
	/**
	 * Snapshot opened by cloudSync; the open call creates it if it does not exist.
	 */
	private String mCurrentSaveName = "snapshotTemp";
	private final int StateKey = 0;

	/**
	 * Full-screen layout added over the activity content and handed to the games client as the
	 * anchor for its popups.
	 */
	private LinearLayout mPopupView;
	/**
	 * Incremented on each requestGCFriends call that passes the guard; the consent screen is only
	 * launched while it is below 4.
	 */
	protected int requestFriendsAttempts=0;
	/**
	 * Searched by leaderboard name in getFriendScores.
	 */
	protected Vector<LeaderBoardScores>  mFriendScores = new Vector<LeaderBoardScores>();
	/**
	 * Values set on this device or merged in from the snapshot; it is read before
	 * SharedPreferences and wins over snapshot values during cloudSync.
	 */
	private Map<String, String> mCloudValues = new HashMap<String,String> ();
    
	// Callbacks implemented in native code
	public static native void loginDoneCallback(String playerId,String playerName);
	public static native void requestGCFriendsDoneCallback();
	/**
	 * Called once per loaded friend; requestGCFriendsDoneCallback follows once the whole page has
	 * been delivered.
	 */
	public static native void addFriendCallback(String playerId,String playerName);
	/**
	 * The F variant is used for the friends collection and carries no display name; the S variant
	 * is used for the public collection and includes it; updateGCScoresDoneCallback marks the end
	 * of a top-scores load.
	 */
	public static native void updateGCFScoresCallback(String gameId,String playerId,long score, long playerRank);	
	public static native void updateGCSScoresCallback(String gameId,String playerId,String playerName,long score, long playerRank);	
	public static native void updateGCScoresDoneCallback(String gameId,boolean isFriend);	
		
	/**
	 * One player's entry in a named score list; isMe marks the signed-in player's own row.
	 */
	protected class FriendScore 
	{
		public String id = "";
		public String name= "";
		public int score = 0;
		public boolean isMe= false;

		public FriendScore(){};
		public FriendScore(String fId,String fName,int fScore,boolean fIsMe){
			id = fId;name = fName;score=fScore;isMe=fIsMe;
		};
	}
	
	/**
	 * A named list of FriendScore entries; scores stays null until assigned.
	 */
	protected class LeaderBoardScores 
	{
		public String name= "";
		public Vector<FriendScore> scores=null;
	}
	
	/**
	 * Any exception is only logged, so a failure before initialized is set leaves an object whose
	 * login calls do nothing.
	 */
	public GoogleGame(Activity activity, EngineActivity.IdPair[] leaderboardIds, EngineActivity.IdPair[] achievementIds) {
		try
		{
			Log.d(TAG, "Start");
			mActivity = activity;
			mLeaderboardIds = leaderboardIds;
			mAchievementIds = achievementIds;
			signInOptions =  GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;
			mGoogleSignInClient = GoogleSignIn.getClient(mActivity,signInOptions);
			initialized=true;
			login();
		}
		catch(Exception e)
		{
			Log.w(TAG, "error:" + e);
		}	
	}
	
	public void onStart(Activity activity) {

	}
	
    /**
     * Only the flag is cleared; the clients and the cached account stay as they were.
     */
    public void onSignInFailed() {
    	loggedIn=false;
    }
	
	/**
	 * Sign-in is tried in order: the cached account, then silent sign-in, then the interactive
	 * sign-in screen. Each step ends in onConnected on success; for the screen this happens later,
	 * in onActivtityResult.
	 */
	public void login() {
		Log.d(TAG, "Called login");
		try
		{
		if (!initialized)
			return;
		if (loggedIn)
			return;
		GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(mActivity);		
		// Set before the asynchronous branch so onResume cannot start a second attempt while this
		// one is pending.
		loginInProgress=true;
		loginTries++;
		// A cached account only counts if it still grants every scope in signInOptions; otherwise
		// the code falls through to silent sign-in.
		if(account!=null && GoogleSignIn.hasPermissions(account, signInOptions.getScopeArray()))
		{
			Log.d(TAG, "Already logged in");
			onConnected( account, true);
		}
		else
		{
			// Clears any stale clients first, so other calls treat the player as signed out while
			// the silent attempt is pending.
			onDisconnected();
			Log.d(TAG, "Not logged in. Try to silentSignIn");
			// The listener is tied to the activity, so the Task API drops it if the activity stops
			// before the task completes.
			mGoogleSignInClient.silentSignIn().addOnCompleteListener(mActivity,new OnCompleteListener<GoogleSignInAccount>()
			{
				@Override
				public void onComplete(Task<GoogleSignInAccount> task) {
					if (task.isSuccessful()) {
						Log.d(TAG, "silentSignIn successfull");
						onConnected( task.getResult(), true);
					} else {
						Log.d(TAG, "silentSignIn failed. Show Sign-in UI");
						// loginInProgress stays true here until the sign-in screen returns a
						// result.
						EngineActivity.getInstance().startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
					}
				}
			});
		}
		}
		catch (Exception e)
		{
			Log.w(TAG, "error:" + e);
		}
	}
	
    public void onResume() {
    	// Example: after three attempts loginTries is 3, so a resume makes a fourth attempt and
    	// later resumes make none.
    	if(initialized && !loginInProgress && loginTries < 4)
    		login();
    }	

    public boolean IsLoggedIn() {
    	// Requires both a cached account and the local flag, so a cached account alone does not
    	// count as logged in.
    	return GoogleSignIn.getLastSignedInAccount(mActivity) != null && loggedIn == true;
    }
    
	public void onStop() {
	}
	
	public void onExit() {

	}
	
	/**
	 * For RC_SIGN_IN the outcome is read from the intent rather than from the response code; for
	 * the friends consent, only RESULT_OK triggers a retry.
	 */
	public void onActivtityResult(final int request, final int response, Intent intent){
		if(request == RC_SIGN_IN){
				Log.d(TAG,"onActivityResult called");
		    	 GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);

		         if (result.isSuccess()) {
		             // The signed in account is stored in the result.
		        	 Log.d(TAG,"Success login");
		        	 onConnected( result.getSignInAccount(), true);
		         } 
		         else {
		        	 Log.d(TAG,"Login failed");
		             // Maps the failure status to the text shown in the dialog; unknown codes show
		             // their number.
		             int statusCode  = result.getStatus().getStatusCode();
		             String message = "";
		             switch(statusCode) {
		               case GoogleSignInStatusCodes.SIGN_IN_CANCELLED:
		                 message = "The sign in was cancelled by the user.";
		                 break;
		               case GoogleSignInStatusCodes.SIGN_IN_FAILED:
		                 message = "The sign in attempt didn't succeed with the current account.";
		                 break;
		               case CommonStatusCodes.INTERNAL_ERROR:
		                 message = "An internal error occurred.";
		                 break;
		               case CommonStatusCodes.NETWORK_ERROR:
		                 message = "A network error occurred.";
		                 break;
		               case GoogleSignInStatusCodes.SIGN_IN_CURRENTLY_IN_PROGRESS:
		                 message =
		                     "A sign in process is currently in progress and the current one cannot continue.";
		                 break;
		               case CommonStatusCodes.INVALID_ACCOUNT:
		                 message =
		                     "The client attempted to connect to the service with an invalid account name specified.";
		                 break;
		               default:
		                 message = "Unknown error (" + statusCode + ")";
		             }

		             // The retry waits until the user taps Ok, which also clears loginInProgress.
		             AlertDialog alert = new AlertDialog.Builder(
		             mActivity).
		             setMessage(message).
		             setNeutralButton("Ok", new DialogInterface.OnClickListener() {
		                 @Override
		                 public void onClick(DialogInterface dialog, int which) {
		                     loginInProgress=false;
		                     // Example: the first failure leaves loginTries at 1 and Ok retries;
		                     // after the third failure it is 3 and Ok only closes the dialog.
		                     if (loginTries < 3)
		                             login();
		                 }
		             }).show();
		             // Runs immediately while the dialog is still showing, so the clients are
		             // cleared before the user answers.
		             onDisconnected();
		           } 
		}
		if(request == SHOW_SHARING_FRIENDS_CONSENT && response == Activity.RESULT_OK){
			// The consent screen was accepted, so the friends load is repeated; this also counts
			// as another attempt.
			requestGCFriends();
		}
	}
	
	/**
	 * Stores the account, marks the session logged in and builds the per-account clients; only
	 * then do the loggedIn checks elsewhere pass.
	 */
	private void onConnected(GoogleSignInAccount account, boolean isNeedToCreatePopupView) {
		signedInAccount = account;
		loggedIn=true;
		
		// Every caller in this class passes true, so each successful sign-in adds a fresh
		// full-screen popup layout to the activity content.
		if(isNeedToCreatePopupView){
	    mPopupView = new LinearLayout(mActivity);
		LinearLayout.LayoutParams mPopupViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		mActivity.addContentView(mPopupView,mPopupViewParams);
		Games.getGamesClient(mActivity,signedInAccount).setViewForPopups(mPopupView);
		}
		
		mAchievementsClient =  Games.getAchievementsClient(mActivity,signedInAccount);
		mLeaderboardsClient = Games.getLeaderboardsClient(mActivity,signedInAccount);
		mEventsClient = Games.getEventsClient(mActivity, signedInAccount);
		mPlayersClient = Games.getPlayersClient(mActivity,signedInAccount);
		// Native code learns the player id and name only when this asynchronous call succeeds; no
		// failure listener is attached, so a failure produces no callback.
		mPlayersClient.getCurrentPlayer()
        .addOnSuccessListener(new OnSuccessListener<Player>() {
          @Override
          public void onSuccess(Player player) 
          {
        	  loginDoneCallback(player.getPlayerId(),player.getDisplayName());       
          }
        });
		// Cleared synchronously, before loginDoneCallback may have run.
		loginInProgress=false;
	}
	

	
	/**
	 * mEventsClient and mPopupView are not cleared here.
	 */
	private void onDisconnected() {
		Log.d(TAG, "onDisconnected()");
		loggedIn=false;
		mAchievementsClient = null;
		mLeaderboardsClient = null;
		mPlayersClient = null;
		signedInAccount = null;
	}
	
	/**
	 * Linear search that returns the apiId of the first matching gameId, or an empty string when
	 * nothing matches or the array is null; callers treat the empty string as an unknown name.
	 */
	private String getLeaderboardId(String idName)
	{
		String ret = "";
		if(mLeaderboardIds==null)return ret;
		for(int i=0;i< mLeaderboardIds.length;i++)
		{
			if(mLeaderboardIds[i].gameId.equals(idName)){
				ret = mLeaderboardIds[i].apiId;
				break;
			}
		}
		return ret;
	}
	
	private String getAchievementId(String idName)
	{
		String ret = "";
		if(mAchievementIds==null)return ret;
		for(int i=0;i<mAchievementIds.length;i++)
		{
			if(mAchievementIds[i].gameId.equals(idName)){
				ret = mAchievementIds[i].apiId;
				break;
			}
		}
		return ret;
	}
	
	/**
	 * Returns silently when not logged in; the score is not kept for a later submit.
	 */
	public void reportScore(long score, String leaderboardId) {
		if (!loggedIn || mLeaderboardsClient==null)
			return;
		String realIdLeaderboardName = getLeaderboardId(leaderboardId);
		if(!realIdLeaderboardName.isEmpty())
		{
			Log.w(TAG, " report "+score+" score to "+realIdLeaderboardName + " table");
			// The returned task is not observed, so submit failures are not reported.
			mLeaderboardsClient.submitScore(realIdLeaderboardName,score);		
		}
		else
		{
			Log.w(TAG, " no leaderboard id in map named:" + leaderboardId);
		}
	}
	
	/**
	 * When not logged in, this only schedules a login on the job handler; the leaderboard is not
	 * shown after that login succeeds.
	 */
	public void showLeaderboard(String leaderboardId)
	{
		if (!loggedIn) {
			EngineActivity.getInstance().getJobHandler().post(new Runnable() {
				@Override
				public void run() {
					login();
				}
			});
	    }
		else
		{
			String realIdLeaderboardName = getLeaderboardId(leaderboardId);
			if(!realIdLeaderboardName.isEmpty())
			{
				mLeaderboardsClient.getLeaderboardIntent(realIdLeaderboardName)
		        .addOnSuccessListener(new OnSuccessListener<Intent>() {
		          @Override
		          public void onSuccess(Intent intent) {
		        	  EngineActivity.getInstance().startActivityForResult(intent, RC_LEADERBOARD_UI);
		          }
		         });
			}
			else
			{
				Log.w(TAG, " no leaderboard id in map named:" + leaderboardId);
			}			
		}
	}

	/**
	 * Maps the percentage to whole steps. Example: 42.7 sets 42 steps; 0.5 truncates to 0 and does
	 * nothing; 150 sets 100 steps and unlocks the achievement. Unknown names and a logged-out
	 * state are ignored.
	 */
	public void reportAchievement(String achievementId, double percentComplete) {
		Log.d(TAG, "report achievement:"+achievementId+" percent:" +percentComplete);
		try
		{
			if (!loggedIn || mAchievementsClient==null)
				return;
			String realIdAchievement = getAchievementId(achievementId);
			if(!realIdAchievement.isEmpty())
			{
				if(percentComplete>=100 )
				{
					if(!realIdAchievement.isEmpty())
					{
						mAchievementsClient.setSteps(realIdAchievement,100);
						mAchievementsClient.unlock(realIdAchievement);
					}
				}
				else if((int)percentComplete > 0)
				{
					mAchievementsClient.setSteps(realIdAchievement,(int)percentComplete);
				}
			}
		}
		catch(Exception e)
		{
			Log.w(TAG, e.toString());
		}
	}

	public void showAchievements() {
		// Unlike the score calls, this path checks only loggedIn before using mAchievementsClient.
		if (!loggedIn) {
			EngineActivity.getInstance().getJobHandler().post(new Runnable() {
				@Override
				public void run() {
					login();
				}
			});
	    }
		else
		{
			mAchievementsClient.getAchievementsIntent()
	        .addOnSuccessListener(new OnSuccessListener<Intent>() 
	         {
	          @Override
	          public void onSuccess(Intent intent) {
	        	  EngineActivity.getInstance().startActivityForResult(intent, RC_ACHIEVEMENT_UI);
	          }
	         });
		}
	}
	
	private void showSavedGamesUI() {
	}
	
	public void onPause() {

	}	
	
	/**
	 * Shows a three-item menu on the job handler; the first two items open the service's
	 * all-leaderboards and achievements screens.
	 */
	public void showOverlay()
	{
		if (!loggedIn || mPlayersClient==null) {
			EngineActivity.getInstance().getJobHandler().post(new Runnable() {
				@Override
				public void run() {
					login();
				}
			});
	    }
		else
		{
			EngineActivity.getInstance().getJobHandler().post(new Runnable() {
				@Override
				public void run() {
					ArrayList<String> buttons = new ArrayList<String>();
					buttons.add("Leaderboards");
					buttons.add("Achievements");
					buttons.add("Back");
					AlertDialog.Builder builder = new AlertDialog.Builder(EngineActivity.getInstance());
					   builder.setTitle("Google Play Game")
					          .setItems(buttons.toArray(new CharSequence[buttons.size()]), new DialogInterface.OnClickListener() {
					              public void onClick(DialogInterface dialog, int which) {	            	  
					            	  // The index matches the order of the buttons list: 0 is
					            	  // Leaderboards, 1 is Achievements, 2 is Back.
					            	  switch(which)
					            	  {
					            	  case 0:
					            		  mLeaderboardsClient.getAllLeaderboardsIntent()
					                      .addOnSuccessListener(new OnSuccessListener<Intent>() {
					                        @Override
					                        public void onSuccess(Intent intent) {
					                      	  EngineActivity.getInstance().startActivityForResult(intent, RC_LEADERBOARD_UI);
					                        }
					                       });
					            		  break;
					            	  case 1:
					            		  mAchievementsClient.getAchievementsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
								          	  @Override
								          	  public void onSuccess(Intent intent) {
								          		  EngineActivity.getInstance().startActivityForResult(intent, RC_ACHIEVEMENT_UI);
								          	  }
								          });
					            		  break;
					            	  case 2:
					            		  dialog.dismiss();
					            		  break;
					            	  default:dialog.dismiss();
					            	  }
					              }
					          });
					   AlertDialog shareDialog = builder.create();
					   shareDialog.show();
				}});
		}
	}
	
	/**
	 * Loads one page of up to 25 friends and hands each to native code. If the player has not yet
	 * agreed to share the list, the consent screen is launched, and onActivtityResult calls this
	 * method again on RESULT_OK.
	 */
	public void requestGCFriends()
	{
		Log.w(TAG, " requestGCFriends() is try to run");
		try{
		if (!loggedIn || mPlayersClient==null)
			return;
		Log.w(TAG, " requestGCFriends() is running");
		requestFriendsAttempts++;
		// The second argument is forceReload, so cached friend data may be returned.
		mPlayersClient.loadFriends(25 , false)
        .addOnSuccessListener(new OnSuccessListener<AnnotatedData<PlayerBuffer>>() 
		         {
		   @Override
		   public void onSuccess(AnnotatedData<PlayerBuffer> friendsData) {
			   PlayerBuffer players  = friendsData.get();
			   Player player=null;
			   for(int i=0;i<players.getCount();i++)
			   {
				   player = players.get(i);
				   Log.w(TAG,"NEW friend, id: " + player.getPlayerId() + ", name: " + player.getDisplayName());
				   addFriendCallback(player.getPlayerId(),player.getDisplayName());
			   }
			   requestGCFriendsDoneCallback();
			   // Released only after all the callbacks have read from the buffer.
			   players.release();
		   }
		         })
		         .addOnFailureListener(e->{
		        	 // Ask the user for consent to share the friends list, then retry on RESULT_OK
		        	 if( e instanceof FriendsResolutionRequiredException && requestFriendsAttempts < 4){
		        		 FriendsResolutionRequiredException friendException = (FriendsResolutionRequiredException)e;
		        		 PendingIntent pendingIntent = friendException.getResolution();
		        		 try {
		        			 // The result arrives under SHOW_SHARING_FRIENDS_CONSENT. Attempts 1
		        			 // to 3 may launch it; the fourth call increments the counter to 4 and
		        			 // no longer does.
		        			 EngineActivity.getInstance().startIntentSenderForResult(pendingIntent.getIntentSender(),
		        		        		  SHOW_SHARING_FRIENDS_CONSENT, null, 0, 0, 0, null);
		        		 } catch (Exception error) {
		        			 Log.w(TAG, error.toString());
		        		 }
		        	 }
		         });
		}
		catch(Exception e)
		{
			Log.w(TAG, e.toString());
		}
	}
	
	/**
	 * Starts two independent loads from the same collection, chosen by the flag: the player's own
	 * centred score (at most one entry) and up to 25 top scores. Only the top-scores load sends
	 * the done callback, and the two loads may finish in either order.
	 */
	public void updateGCByLeaderboard(String tableName,boolean playerBuddyListOrPlayerList)
	{
		if(!loggedIn){
				EngineActivity.getInstance().getJobHandler().post(new Runnable() {
					@Override
					public void run() {
						login();
					}
				});
		}
		else
		{
			try{
			Log.w(TAG, "Get request on "+tableName);
			String realIdLeaderboardName = getLeaderboardId(tableName);
			if(!realIdLeaderboardName.isEmpty())
			{
			// A maxResults of 1 makes the page around the player hold a single entry, normally the
			// player's own score.
			mLeaderboardsClient.loadPlayerCenteredScores(realIdLeaderboardName,LeaderboardVariant.TIME_SPAN_ALL_TIME , playerBuddyListOrPlayerList?LeaderboardVariant.COLLECTION_FRIENDS:LeaderboardVariant.COLLECTION_PUBLIC,1)
		        .addOnSuccessListener(new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() 
				         {
				   @Override
				   public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> scoreRecord) {
					   LeaderboardsClient.LeaderboardScores scores = scoreRecord.get();
					   LeaderboardScoreBuffer scoreBuffer = scores.getScores();
					   LeaderboardScore playerCenteredScore;
					   for(int i = 0; i < scoreBuffer.getCount(); i++)
					   {
							   playerCenteredScore = scoreBuffer.get(i);
							   Log.w(TAG, "My score on "+tableName+": Rank: " + playerCenteredScore.getDisplayRank() + ", score: " + playerCenteredScore.getDisplayScore());
								  // The friends path passes no display name; native code is
								  // expected to have it from addFriendCallback.
								  if(playerBuddyListOrPlayerList)
									  updateGCFScoresCallback(tableName,playerCenteredScore.getScoreHolder().getPlayerId(),playerCenteredScore.getRawScore(),playerCenteredScore.getRank());
								  else
									  updateGCSScoresCallback(tableName,playerCenteredScore.getScoreHolder().getPlayerId(),playerCenteredScore.getScoreHolder().getDisplayName(),playerCenteredScore.getRawScore(),playerCenteredScore.getRank());
					   }
					   // Frees the score buffer once the callbacks have read every entry.
					   scores.release();
				   }
		         })
		         .addOnFailureListener(e->Log.w(TAG, "Error on "+tableName+" when try to load Player score"));
	
		// Load up to 25 top scores.
		mLeaderboardsClient.loadTopScores(realIdLeaderboardName,LeaderboardVariant.TIME_SPAN_ALL_TIME , playerBuddyListOrPlayerList?LeaderboardVariant.COLLECTION_FRIENDS:LeaderboardVariant.COLLECTION_PUBLIC, 25)
        .addOnSuccessListener(new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() 
		         {
		   // A player who is also in the top 25 is reported twice: once from the centred load and
		   // once here.
		   @Override
		   public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> scoreRecord) {
			   LeaderboardsClient.LeaderboardScores scores = scoreRecord.get();
			   LeaderboardScoreBuffer scoreBuffer = scores.getScores();
			   LeaderboardScore topScore;
			   for(int i = 0; i < scoreBuffer.getCount(); i++)
			   {
				   topScore = scoreBuffer.get(i);
				   Log.w(TAG, (playerBuddyListOrPlayerList?"Friend":"Stranger")+" score on "+tableName+": Rank: " + topScore.getDisplayRank() + ", score: " + topScore.getDisplayScore());
				  if(playerBuddyListOrPlayerList)
					  updateGCFScoresCallback(tableName,topScore.getScoreHolder().getPlayerId(),topScore.getRawScore(),topScore.getRank());
				  else
					  updateGCSScoresCallback(tableName,topScore.getScoreHolder().getPlayerId(),topScore.getScoreHolder().getDisplayName(),topScore.getRawScore(),topScore.getRank());			  
			   }
			   scores.release();
			   // Sent only on success; if the top-scores load fails, native code receives no done
			   // callback for this table.
			   updateGCScoresDoneCallback(tableName,playerBuddyListOrPlayerList);
		   }
         })
         .addOnFailureListener(e->Log.w(TAG, "Error on "+tableName+" when try to load Friends score"));
			}
			else
			{
				Log.w(TAG, " no leaderboard id in map named:" + tableName);
			}	
			}
			catch(Exception e)
			{
				Log.w(TAG, e.toString());
			}
		}
	}

	public void startDownloadBuddyScores(String leaderBoardName){
	}
	
	/**
	 * Returns the first list whose name matches, or null when none does; the returned Vector is
	 * the stored one, not a copy.
	 */
	public Vector<FriendScore> getFriendScores(String leaderBoardName)
	{
		for (LeaderBoardScores elem : mFriendScores) {
            if(elem.name.equals(leaderBoardName))
            	return elem.scores;
        }
		return null;
	}
	
	/**
	 * Updates the cache and queues an asynchronous SharedPreferences write, so cloudGetValue sees
	 * the new value at once.
	 */
	public void cloudSetValue(String key,String value)
	{
		mCloudValues.put(key, value);
		mActivity.getSharedPreferences(SHARED_GOOGLE_CLOUD, Context.MODE_PRIVATE).edit().putString(key, value).apply();
	}
	
	/**
	 * Looks in the in-memory map first, then in SharedPreferences; a missing key yields an empty
	 * string. A value found in preferences is not added to the map.
	 */
	public String cloudGetValue(String key)
	{
		if (mCloudValues.containsKey(key))
			return mCloudValues.get(key);
		SharedPreferences pref = mActivity.getSharedPreferences(SHARED_GOOGLE_CLOUD, Context.MODE_PRIVATE);
		String ret = pref.getString(key, "");
		if (!ret.equals(""))
			return ret;
		return "";
	}
	
	/**
	 * Reads the saved game named mCurrentSaveName into the map, keeping the values set on this
	 * device, and writes the map back.
	 */
	public void cloudSync()
	{
		// Without a signed-in account there is nothing to open, so the call does nothing.
		if (!loggedIn || signedInAccount==null)
			return;
		final SnapshotsClient snapshotsClient = Games.getSnapshotsClient(mActivity, signedInAccount);
		// Creates the snapshot if it is missing; if the save is in conflict, the most recently
		// modified version is kept.
		snapshotsClient.open(mCurrentSaveName, true, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED)
		.addOnSuccessListener(new OnSuccessListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
			@Override
			public void onSuccess(SnapshotsClient.DataOrConflict<Snapshot> result) {
				Snapshot snapshot = result.getData();
				try {
					byte[] data = snapshot.getSnapshotContents().readFully();
					// A new snapshot has no bytes, so decoding is skipped; a decoding failure also
					// gives null, and then only local values are written back.
					Map<String, String> saved = data.length > 0 ? byteArrayToMap(data) : null;
					if (saved != null) {
						for (Map.Entry<String, String> entry : saved.entrySet()) {
							// Local values win. Example: local {a:1} and saved {a:2, b:3} give
							// {a:1, b:3}.
							if (!mCloudValues.containsKey(entry.getKey()))
								mCloudValues.put(entry.getKey(), entry.getValue());
						}
					}
					// Writes the whole merged map, replacing the previous contents.
					snapshot.getSnapshotContents().writeBytes(mapToByteArray(mCloudValues));
					// Commits with no metadata change, which also closes the snapshot.
					snapshotsClient.commitAndClose(snapshot, SnapshotMetadataChange.EMPTY_CHANGE);
				} catch (Exception e) {
					Log.w("Google Game Sync", "cloudSync error:" + e);
				}
			}
		})
		.addOnFailureListener(e->Log.w("Google Game Sync", "cloudSync open error:" + e));
	}
	
	/**
	 * Serializes the map with Java object serialization; any error is logged and null is returned.
	 */
	private byte[] mapToByteArray(Map<String, String> map)
	{
		ByteArrayOutputStream bos;
	    ObjectOutput out = null;
	    try {
	      bos = new ByteArrayOutputStream();
	      out = new ObjectOutputStream(bos);
	      out.writeObject(map);
	      return bos.toByteArray();
	    } catch (Exception e) {
	    	Log.w("Google Game Sync","mapToByteArray error:"+e);
	    }	    
	    return null;
	}
	
	/**
	 * Deserializes one object and casts it to a map. A non-map object fails the cast and gives
	 * null, but the key and value types are not checked.
	 */
	private Map<String, String> byteArrayToMap(byte[] data)
	{
	      ByteArrayInputStream bis;
	      ObjectInput in = null;
	      try {
	        bis = new ByteArrayInputStream(data);
	        in = new ObjectInputStream(bis);
	        return (Map<String, String>) in.readObject();
	      } catch (Exception e) {
	    	  Log.w("Google Game Sync","byteArrayToMap error:"+e);
	      }
	      return null;
	}
	
}
