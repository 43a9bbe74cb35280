/*
 * Connects the engine's game-service calls to Amazon GameCircle. login turns the features enabled
 * in EngineActivity.sGameFeatures into a GameCircle feature set and starts client initialization.
 * The callback stores the client when the service is ready, requests a Whispersync sync and
 * registers a cloud-data listener. Until that client is stored, score, leaderboard, achievement
 * and overlay requests return without doing anything; once it is, they post their work to the
 * activity's job handler. onResume logs in again, onPause releases the client and clears loggedIn,
 * and onExit shuts the client down.
 */
package com.ralsaro.engine;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.amazon.ags.api.AGResponseCallback;
import com.amazon.ags.api.AGResponseHandle;
import com.amazon.ags.api.AmazonGamesCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesFeature;
import com.amazon.ags.api.AmazonGamesStatus;
import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.achievements.UpdateProgressResponse;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.leaderboards.SubmitScoreResponse;
import com.amazon.ags.api.whispersync.GameDataMap;
import com.amazon.ags.api.whispersync.WhispersyncEventListener;
import com.amazon.ags.api.whispersync.model.SyncableString;

import java.util.EnumSet;

public class GameCircle extends GameCenterHandler{

    /**
     * Set only in onServiceReady; every request method treats null as "service not ready yet" and
     * returns at once.
     */
    AmazonGamesClient agsClient;

    /**
     * Passed to initialize in login; the service reports the outcome of that initialization
     * through one of these two methods.
     */
    AmazonGamesCallback callback = new AmazonGamesCallback() {
        @Override
        public void onServiceNotReady(AmazonGamesStatus status) {
            // agsClient stays null here, so later score and achievement calls are dropped until the
            // next login, which the cleared flag lets through.
            loggedIn = false;
            Toast.makeText(mContext, "Unable to use service!", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onServiceReady(AmazonGamesClient amazonGamesClient) {
            agsClient=amazonGamesClient;
            agsClient.initializeJni();
            // cloudSync checks isInitialized itself, so calling it here pulls cloud data as soon
            // as the service becomes usable.
            cloudSync();
            // The listener is registered after the sync request; it only logs when new cloud data
            // arrives and does not read it.
            AmazonGamesClient.getWhispersyncClient().setWhispersyncEventListener(whisper);
        }
    };

    WhispersyncEventListener whisper = new WhispersyncEventListener() {
        @Override
        public void onNewCloudData() {
            Log.i("GAMECIRCLE CLOUD", "onNewCloudData");
        }
    };


    public GameCircle(Context c){
        super(c);
    }


    @Override
    public void login() {
		if(loggedIn) {
			return;
		}
		// The flag is set before initialization is requested, so later calls return at once until a
		// pause or a service that is not ready clears it.
		loggedIn = true;
        // Starts empty and gains one GameCircle feature per enabled engine feature, e.g.
        // Leaderboards plus Sync enabled gives {Leaderboards, Whispersync}.
        EnumSet<AmazonGamesFeature> myGameFeatures = EnumSet.noneOf(AmazonGamesFeature.class);
        if (EngineActivity.sGameFeatures.contains(EngineActivity.GameFeatures.Leaderboards)) {
            myGameFeatures.add(AmazonGamesFeature.Leaderboards);
        }
        if (EngineActivity.sGameFeatures.contains(EngineActivity.GameFeatures.Achievements)) {
            myGameFeatures.add(AmazonGamesFeature.Achievements);
        }
        if (EngineActivity.sGameFeatures.contains(EngineActivity.GameFeatures.Sync)) {
            myGameFeatures.add(AmazonGamesFeature.Whispersync);
        }

        // Initialization is requested only when the client is not already initialized, so the
        // callback is not registered a second time for an already running client.
        if (!AmazonGamesClient.isInitialized()) {
            AmazonGamesClient.initialize(EngineActivity.getInstance(), callback, myGameFeatures);
        }


    }



    @Override
    public void onResume() {
        super.onResume();

        login();


    }

    @Override
    public void onPause() {
        super.onPause();


        // Clearing loggedIn after release lets the login from the next onResume build the feature
        // set and request initialization again.
        AmazonGamesClient.release();
        loggedIn = false;

    }

    @Override
    public void onExit() {
        super.onExit();


        AmazonGamesClient.shutdown();
    }

    @Override
    public void reportScore(final long score, final String leaderBoardId) {
        // Scores sent before the service is ready are dropped, not queued for later.
        if(agsClient==null) return;

        // The submit runs as a job on the activity's job handler rather than on the caller's
        // thread, and agsClient is read again when the job runs.
        EngineActivity.getInstance().getJobHandler().post(new Runnable() {
            @Override
            public void run() {
                final LeaderboardsClient lbClient = agsClient.getLeaderboardsClient();

                AGResponseHandle<SubmitScoreResponse> handle = lbClient.submitScore(leaderBoardId, score);

                handle.setCallback(new AGResponseCallback<SubmitScoreResponse>() {


                    @Override
                    public void onComplete(SubmitScoreResponse submitScoreResponse) {
                        // Only failures reach the user, as a short toast; a successful submit
                        // shows nothing.
                        if (submitScoreResponse.isError()) {

                            Toast.makeText(mContext, "Couldn't send score!", Toast.LENGTH_SHORT).show();

                        }
                    }
                });
            }
        });
    }

    @Override
    public void showLeaderboard(final String leaderBoardId) {
        if(agsClient==null) return;

        EngineActivity.getInstance().getJobHandler().post(new Runnable() {
            @Override
            public void run() {
                final LeaderboardsClient lbClient = agsClient.getLeaderboardsClient();
                lbClient.showLeaderboardOverlay(leaderBoardId);



            }
        });
    }

    @Override
    public void reportAchievement(final String achievementName, final double percentComplete) {
        if(agsClient == null) return;
        EngineActivity.getInstance().getJobHandler().post(new Runnable() {
            @Override
            public void run() {
                // Clamps to the 0–100 range before sending, e.g. 150.0 becomes 100, -5.0 becomes 0
                // and 42.5 stays 42.5.
                float percent = Math.max(0, Math.min((float) percentComplete, 100));
                final AchievementsClient acClient = agsClient.getAchievementsClient();
                AGResponseHandle<UpdateProgressResponse> handle = acClient.updateProgress(achievementName, percent);
                handle.setCallback(new AGResponseCallback<UpdateProgressResponse>() {
                    @Override
                    public void onComplete(UpdateProgressResponse updateProgressResponse) {
                        if (updateProgressResponse.isError()) {
                            Toast.makeText(mContext, "Couldn't send achievement!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }
    @Override
    public void showAchievements() {
        if(agsClient == null) return;
        EngineActivity.getInstance().getJobHandler().post(new Runnable() {
            @Override
            public void run() {
                final AchievementsClient acClient = agsClient.getAchievementsClient();
                acClient.showAchievementsOverlay();
            }
        });

    }

    /**
     * No buddy scores are fetched through this service; the call has no effect.
     */
    @Override
    public void startDownloadBuddyScores(String leaderboard) {

    }

    @Override
    public void showOverlay() {
        if(agsClient == null) return;


        EngineActivity.getInstance().getJobHandler().post(new Runnable() {
            @Override
            public void run() {
                agsClient.showGameCircle(null);
            }
        });
    }


    @Override
    public void cloudSync() {

        // Without an initialized client the sync request is skipped and only logged, so cloud data
        // is not refreshed.
        if (AmazonGamesClient.isInitialized()) {
            AmazonGamesClient.getWhispersyncClient().synchronize();
            Log.i("GAMECIRCLE CLOUD", "Synchronize");
        }
        else {
            Log.i("GAMECIRCLE CLOUD", "Synchronize was called, GamesClient not initialized");
        }
    }

    @Override
    public void cloudSetValue(String key, String value) {
        if (AmazonGamesClient.isInitialized()) {
            GameDataMap gameDataMap = AmazonGamesClient.getWhispersyncClient().getGameData();
            // The value replaces the key's latest string in Whispersync game data; writes made
            // while the client is not initialized are dropped without any log.
            SyncableString syncString = gameDataMap.getLatestString(key);
            syncString.set(value);
            Log.i("GAMECIRCLE CLOUD", "Set " + key +" : "+ value );
        }
    }

    @Override
    public String cloudGetValue(String key) {
        // Returned when the client is not initialized, so callers cannot tell that case apart from
        // a key whose stored value is empty.
        String result = "";
        if (AmazonGamesClient.isInitialized()) {
            GameDataMap gameDataMap = AmazonGamesClient.getWhispersyncClient().getGameData();
            SyncableString syncString = gameDataMap.getLatestString(key);
            Log.i("GAMECIRCLE CLOUD", "Get key:" + key +" : "+ syncString.getValue() );
            return syncString.getValue();
        }
        return result;
    }

}
