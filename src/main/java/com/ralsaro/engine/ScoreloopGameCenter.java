/*
 * Bridges the engine's game-center calls to the Scoreloop Android client: logging in, submitting
 * scores and achievement progress, opening leaderboard and achievement screens, and fetching
 * friends' scores. Most work is posted to the engine activity's job handler rather than run on the
 * calling thread. Scoreloop's terms-of-service state gates almost every call; a rejection either
 * skips the request or re-asks the user first. The inherited loggedIn flag is persisted in a "TOS"
 * preferences file so later sessions restore it. Buddy score requests are cached per leaderboard,
 * and their results land in the inherited mFriendScores list through ScoreObserver.
 */
package com.ralsaro.engine;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.scoreloop.client.android.core.controller.RequestController;
import com.scoreloop.client.android.core.controller.RequestControllerObserver;
import com.scoreloop.client.android.core.controller.ScoresController;
import com.scoreloop.client.android.core.controller.UserController;
import com.scoreloop.client.android.core.model.Achievement;
import com.scoreloop.client.android.core.model.Award;
import com.scoreloop.client.android.core.model.Continuation;
import com.scoreloop.client.android.core.model.Score;
import com.scoreloop.client.android.core.model.SearchList;
import com.scoreloop.client.android.ui.AchievementsScreenActivity;
import com.scoreloop.client.android.ui.EntryScreenActivity;
import com.scoreloop.client.android.ui.OnScoreSubmitObserver;
import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;

import java.util.Vector;

/**
 * Registers itself as the score-submit observer, so the same instance that submits scores through
 * onGamePlayEnded also reports their outcome.
 */
public class ScoreloopGameCenter extends GameCenterHandler implements OnScoreSubmitObserver {

    private UserController mUserController = null;

    /**
     * One entry per leaderboard name, created on first demand by startDownloadBuddyScores and
     * never removed, so repeat requests reuse the same controller and its paging position.
     */
    private Vector<BuddyRequest> mBuddyRequests = new Vector<BuddyRequest>();

    /**
     * Setup, restoring the saved login and loading user data, runs inside one try so any failure
     * is only logged; the observer registration after it runs either way.
     */
    public ScoreloopGameCenter(Context context) {
        super(context);
        mContext = context;

        try {
            // The shared manager must be initialised before any ScoreloopManagerSingleton.get()
            // call in this class.
            ScoreloopManagerSingleton.init(mContext, "YOUR_SCORELOOP_GAME_SECRET");

            // The stored value falls back to the current loggedIn value, so a fresh install keeps
            // whatever the base class set.
            SharedPreferences pref = mContext.getSharedPreferences("TOS", Context.MODE_PRIVATE);
            loggedIn = pref.getBoolean("loggedIn", loggedIn);
            // A user who logged in during an earlier session gets their profile loaded at startup
            // without going through login again.
            if (loggedIn) {
                loadUserInformation();
                Log.i("SCORELOOP", "loggedIn loadUserInformation");
            }
        } catch (Exception e) {
            Log.e("GameCenter", "exception:" + e.toString());
        }
        // Routes the result of every submitted score to onScoreSubmit below.
        ScoreloopManagerSingleton.get().setOnScoreSubmitObserver(this);
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    /**
     * Only does anything on the first login: once the stored flag is true, later calls read it
     * back and skip everything.
     */
    @Override
    public void login() {
        // Without an active connection the call returns at once and nothing is posted or saved.
        if (isNetworkAvailable() == true) {
            EngineActivity.getInstance().getJobHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        SharedPreferences pref = mContext.getSharedPreferences("TOS", Context.MODE_PRIVATE);
                        loggedIn = pref.getBoolean("loggedIn", loggedIn);
                        // The flag is set and saved before the terms dialog, so a login counts as
                        // done even if the user then declines the terms.
                        if (loggedIn == false) {
                            loggedIn = true;
                            SharedPreferences.Editor editor = pref.edit();
                            // clear() wipes every key in the "TOS" preferences file, not only
                            // loggedIn; commit() writes it synchronously on the job thread.
                            editor.clear();
                            editor.putBoolean("loggedIn", true);
                            editor.commit();

                            // The terms dialog is only shown when the user has not already
                            // rejected the terms; after a rejection this login leaves only the
                            // saved flag behind.
                            Boolean rejected = ScoreloopManagerSingleton.get().userRejectedTermsOfService(null);
                            if (rejected == false) {
                                ScoreloopManagerSingleton.get().askUserToAcceptTermsOfService(EngineActivity.getInstance(), new Continuation<Boolean>() {
                                    @Override
                                    public void withValue(Boolean value, Exception e) {
                                        // A null value is treated the same as a refusal, so
                                        // achievements and user data are loaded only on an
                                        // explicit acceptance.
                                        if (value != null && value == true) {
                                            ScoreloopManagerSingleton.get().loadAchievements(null);
                                            Log.i("SCORELOOP", "logged in - not rejected - loadUserInformation");

                                            loadUserInformation();
                                        }
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        Log.e("GameCenter", "exception:" + e.toString());
                    }
                }
            });
        }
    }

    @Override
    public void onExit() {
        // Tears down the shared manager; every other method goes through
        // ScoreloopManagerSingleton.get().
        ScoreloopManagerSingleton.destroy();
    }

    /**
     * The score is only submitted when the network is up and the terms are not rejected; otherwise
     * it is dropped without any toast.
     */
    @Override
    public void reportScore(final long score, final String leaderBoardId) {
        if (isNetworkAvailable() == true) {
            Boolean rejected = ScoreloopManagerSingleton.get().userRejectedTermsOfService(null);
            if (rejected == false) {
                EngineActivity.getInstance().getJobHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // the leaderboard's index is used as the Scoreloop mode
                        int mode = 0;
                        // The mode is the leaderboard's position in EngineActivity.Leaderboards;
                        // with {"easy","normal","hard"} an ID of "hard" gives mode 2, while an ID
                        // not in the array keeps mode 0 and lands on the first board.
                        for (int i = 0; i < EngineActivity.Leaderboards.length; ++i) {
                            if (leaderBoardId.equals(EngineActivity.Leaderboards[i])) {
                                mode = i;
                                break;
                            }
                        }
                        // The long score is widened to double for the Scoreloop call; the outcome
                        // later arrives through onScoreSubmit.
                        ScoreloopManagerSingleton.get().onGamePlayEnded((double) score, mode);
                    }
                });
            }
        }
    }

    /**
     * Opens Scoreloop's entry screen; when the terms were rejected it first asks again and opens
     * the screen only on acceptance.
     */
    @Override
    public void showLeaderboard(final String leaderBoardId) {
        Boolean rejected = ScoreloopManagerSingleton.get().userRejectedTermsOfService(null);

        if (rejected) {
            EngineActivity.getInstance().getJobHandler().post(new Runnable() {
                                                                  @Override
                                                                  public void run() {
                                                                      ScoreloopManagerSingleton.get().askUserToAcceptTermsOfService(EngineActivity.getInstance(), new Continuation<Boolean>() {
                                                                          @Override
                                                                          public void withValue(Boolean value, Exception e) {
                                                                              if (value != null && value == true) {
                                                                                  EngineActivity.getInstance().getJobHandler().post(new Runnable() {
                                                                                                                                        @Override
                                                                                                                                        public void run() {
                                                                                                                                            // Starting the activity is posted once more to the
                                                                                                                                            // job handler from inside the terms callback.
                                                                                                                                            EngineActivity.getInstance().startActivity(new Intent(EngineActivity.getInstance(), EntryScreenActivity.class));
                                                                                                                                        }
                                                                                                                                    });

                                                                                  // Runs right after posting the screen start, so
                                                                                  // achievement loading begins alongside it rather
                                                                                  // than after the screen opens.
                                                                                  loadAchievements();
                                                                              }
                                                                          }
                                                                      });
                                                                  }
                                                              });
        } else {
            EngineActivity.getInstance().getJobHandler().post(new Runnable() {
                                                                  @Override
                                                                  public void run() {
                                                                      EngineActivity.getInstance().startActivity(new Intent(EngineActivity.getInstance(), EntryScreenActivity.class));
                                                                  }
                                                              });
        }
    }

    @Override
    public void onScoreSubmit(int status, Exception exception) { // callback on score submit
        // The toast tells whether the submit threw; the status code is not read.
        Toast t = Toast.makeText(mContext, exception == null ? "Score sent!" : "Couldn't send score!", Toast.LENGTH_SHORT);
        t.show();
    }

    /**
     * Same flow as showLeaderboard, but the screen started is the achievements screen.
     */
    @Override
    public void showAchievements() {
        Boolean rejected = ScoreloopManagerSingleton.get().userRejectedTermsOfService(null);

        if (rejected) {
            EngineActivity.getInstance().getJobHandler().post(new Runnable() {
                                                                  @Override
                                                                  public void run() {
                                                                      ScoreloopManagerSingleton.get().askUserToAcceptTermsOfService(EngineActivity.getInstance(), new Continuation<Boolean>() {
                                                                          @Override
                                                                          public void withValue(Boolean value, Exception e) {
                                                                              if (value != null && value == true) {
                                                                                  EngineActivity.getInstance().getJobHandler().post(new Runnable() {
                                                                                                                                        @Override
                                                                                                                                        public void run() {
                                                                                                                                            EngineActivity.getInstance().startActivity(new Intent(EngineActivity.getInstance(), AchievementsScreenActivity.class));
                                                                                                                                        }
                                                                                                                                    });

                                                                                  loadAchievements();
                                                                              }
                                                                          }
                                                                      });
                                                                  }
                                                              });
        } else {
            EngineActivity.getInstance().getJobHandler().post(new Runnable() {
                                                                  @Override
                                                                  public void run() {
                                                                      EngineActivity.getInstance().startActivity(new Intent(EngineActivity.getInstance(), AchievementsScreenActivity.class));
                                                                  }
                                                              });
        }
    }

    /**
     * Progress below 1.0 is stored as a partial count of the award's achieving value; 1.0 or more
     * marks the achievement as done.
     */
    @Override
    public void reportAchievement(String achievementName, final double percentComplete) {
        if (isNetworkAvailable() == true) {
            // Lookup uses the lowercased name, so "FirstWin" and "firstwin" reach the same
            // achievement.
            final String name = achievementName.toLowerCase();
            Log.i("Achievements", "achievement:" + name + " percent:" + percentComplete);
            Boolean rejected = ScoreloopManagerSingleton.get().userRejectedTermsOfService(null);
            if (rejected == false) {
                EngineActivity.getInstance().getJobHandler().post(new Runnable() {
                                                                      @Override
                                                                      public void run() {
                                                                          try {
                                                                              // Returns null for an unknown name, which only logs
                                                                              // an error and submits nothing.
                                                                              Achievement achievement = ScoreloopManagerSingleton.get().getAchievement(name);
                                                                              if (achievement != null) {
                                                                                  if (percentComplete < 1.0) {
                                                                                      Award award = achievement.getAward();
                                                                                      // Scales the award's target by the fraction and
                                                                                      // rounds down: a target of 10 at 0.55 gives
                                                                                      // floor(5.5) = 5, and any fraction under 0.1 of that
                                                                                      // target gives 0.
                                                                                      achievement.setValue((int) Math.floor(award.getAchievingValue() * percentComplete));
                                                                                  } else {
                                                                                      achievement.setAchieved();
                                                                                  }
                                                                                  // Submits all locally changed achievements, not just
                                                                                  // this one.
                                                                                  ScoreloopManagerSingleton.get().submitAchievements(null);
                                                                              } else {
                                                                                  Log.e("Achievements", "achievement couldn't be found! name:" + name);
                                                                              }
                                                                          } catch (Exception e) {
                                                                              Log.e("Achievements", "exception:" + e.toString());
                                                                          }
                                                                      }
                                                                  });
            }
        }
    }

    /**
     * Asks the manager to load achievements only when they have not been loaded yet, so repeated
     * calls after a terms acceptance don't reload them; exceptions are logged and swallowed.
     */
    private void loadAchievements() {
        try {
            Log.i("Achievements", "load achievements");
            if (ScoreloopManagerSingleton.get().hasLoadedAchievements() == false) {
                ScoreloopManagerSingleton.get().loadAchievements(null);
            }
        } catch (Exception e) {
            Log.e("Achievements", "exception:" + e.toString());
        }
    }

    /**
     * Fetches the next page of the user's buddies' scores for one leaderboard; results arrive
     * asynchronously in ScoreObserver and replace that board's entries in mFriendScores.
     */
    @Override
    public void startDownloadBuddyScores(final String leaderboard) {
        // Same index-to-mode mapping as reportScore, including the fallback to mode 0 for an
        // unknown name.
        int mode = 0;
        for (int i = 0; i < EngineActivity.Leaderboards.length; ++i) {
            if (leaderboard.equals(EngineActivity.Leaderboards[i])) {
                mode = i;
                break;
            }
        }

        // The cached request is matched by leaderboard name, so each name keeps a single
        // controller.
        BuddyRequest request = null;
        for (BuddyRequest req : mBuddyRequests) {
            if (req.leaderboard.equals(leaderboard)) {
                request = req;
                break;
            }
        }


        // The request is created and cached even when the user is not logged in or has rejected
        // the terms, so a later call can use it.
        if (request == null) {
            request = new BuddyRequest();
            request.leaderboard = leaderboard;
            request.scoresController = new ScoresController(new ScoreObserver(leaderboard));
            // Each page asks for 20 scores, searched only among the user's buddies, in the mode
            // worked out above.
            request.scoresController.setRangeLength(20);
            request.scoresController.setMode(mode);
            request.scoresController.setSearchList(SearchList.getBuddiesScoreSearchList());
            mBuddyRequests.add(request);
        }

        // Unlike reportScore, this checks the login flag rather than the network before posting
        // the load.
        if (loggedIn) {
            Boolean rejected = ScoreloopManagerSingleton.get().userRejectedTermsOfService(null);
            if (rejected == false) {
                EngineActivity.getInstance().getJobHandler().post(new Runnable() {
                                                                      @Override
                                                                      public void run() {
                                                                          // The request is looked up again on the job thread,
                                                                          // by name, rather than captured, holding the list so
                                                                          // that no add runs during the loop.
                                                                          synchronized (mBuddyRequests) {
                                                                          for (BuddyRequest req : mBuddyRequests) {
                                                                              if (req.leaderboard.equals(leaderboard)) {
                                                                                  // Only loads when the controller reports another
                                                                                  // range; when there is none the call does nothing
                                                                                  // and the previous results stay in mFriendScores.
                                                                                  if (req.scoresController.hasNextRange() == true) {
                                                                                      req.scoresController.loadNextRange();
                                                                                  }
                                                                                  break;
                                                                              }
                                                                          }
                                                                          }
                                                                      }
                                                                  });
            }
        }
    }

    /**
     * Loads the current user's profile on the job thread when logged in and the terms are not
     * rejected; on success UserObserver notifies the engine.
     */
    private void loadUserInformation() {
        if (loggedIn) {
            Boolean rejected = ScoreloopManagerSingleton.get().userRejectedTermsOfService(null);
            if (rejected == false) {
                EngineActivity.getInstance().getJobHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // A fresh controller is made for each load; the mUserController field is
                        // not used here.
                        UserController myUserController = new UserController(new UserObserver());
                        myUserController.loadUser();
                    }
                });
            }
        }
    }

    /**
     * Reports whether there is an active, connected network; getActiveNetworkInfo() returns null
     * when no network is active, which counts as offline.
     */
    private static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) EngineActivity.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    /**
     * Receives buddy score pages for one leaderboard name and rebuilds that board's entry in
     * mFriendScores from them.
     */
    class ScoreObserver implements RequestControllerObserver {

        private String mLeaderboard;

        ScoreObserver(String leaderboard) {
            mLeaderboard = leaderboard;
        }

        @Override
        public void requestControllerDidReceiveResponse(final RequestController aRequestController) {
            LeaderBoardScores leaderBoard = null;
            Log.i("SCORELOOP", "Score request finished!");
            // The loop has no break, so if several boards share the name the last one found is
            // used.
            for (LeaderBoardScores board : mFriendScores) {
                if (board.name.equals(mLeaderboard)) {
                    leaderBoard = board;
                }
            }

            // A board seen for the first time gets an empty score list and is added to
            // mFriendScores before being filled.
            if (leaderBoard == null) {
                leaderBoard = new LeaderBoardScores();
                leaderBoard.name = mLeaderboard;
                leaderBoard.scores = new Vector<FriendScore>();
                mFriendScores.add(leaderBoard);
            }


            if (leaderBoard != null) {
                // Each response replaces the board's previous scores instead of appending, so only
                // the latest page is kept.
                leaderBoard.scores.clear();

                final ScoresController scores = (ScoresController) aRequestController;
                if (scores != null) {
                    // Stays empty when there is no session or user, in which case a score is
                    // marked as the player's own only if its display name is also empty.
                    String username = "";
                    if (ScoreloopManagerSingleton.get().getSession() != null) {
                        if (ScoreloopManagerSingleton.get().getSession().getUser() != null) {
                            username = ScoreloopManagerSingleton.get().getSession().getUser().getDisplayName();
                        }
                    }
                    for (Score score : scores.getScores()) {
                        String displayName = score.getUser().getDisplayName();
                        boolean isMe = false;
                        // Scores are matched to the player by display name, so another buddy with
                        // the same display name would also be shown as "ME".
                        if (displayName.equals(username)) {
                            displayName = "ME";
                            isMe = true;
                        }
                        // The score result is truncated to an int, so a result of 1234.9 is stored
                        // as 1234.
                        FriendScore friendScore = new FriendScore(score.getIdentifier(), displayName, score.getResult().intValue(), isMe);
                        leaderBoard.scores.add(friendScore);
                    }
                }
            }
        }

        @Override
        public void requestControllerDidFail(RequestController aRequestController, Exception anException) {
        }
    }

    /**
     * On a successful user load it tells the engine the player is authorised; a failed load does
     * not call PlayerAuthorized.
     */
    class UserObserver implements RequestControllerObserver {

        @Override
        public void requestControllerDidReceiveResponse(final RequestController aRequestController) {
            Log.i("SCORELOOP", "User loading finished!");
            EngineActivity.PlayerAuthorized();
        }

        @Override
        public void requestControllerDidFail(RequestController aRequestController, Exception anException) {
        }
    }

    /**
     * Pairs a leaderboard name with the scores controller that pages through its buddy scores.
     */
    class BuddyRequest {
        String leaderboard = "";
        ScoresController scoresController = null;
    }
}
