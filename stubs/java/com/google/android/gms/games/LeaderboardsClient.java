// Stand-in for Google Play Games' LeaderboardsClient: keeps the best score of each player per
// leaderboard (the signed-in player's from submitScore, others' from Games.setPlayerScore) and
// answers them ranked, best first.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Stores every score only in static process memory shared by all clients and answers each load
 * from it instead of the games service, using the signed-in account id as the player id.
 */
public class LeaderboardsClient {
    static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
    static final String ACTION_SHOW_ALL_LEADERBOARDS = "com.google.android.gms.games.SHOW_ALL_LEADERBOARDS";
    static final String EXTRA_LEADERBOARD_ID = "leaderboardId";

    private static class Entry {
        final Player holder;
        final long score;

        Entry(Player holder, long score) {
            this.holder = holder;
            this.score = score;
        }
    }

    // leaderboard id -> player id -> that player's score
    private static final Map<String, Map<String, Entry>> boards = new HashMap<String, Map<String, Entry>>();

    private final GoogleSignInAccount account;

    LeaderboardsClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public static class LeaderboardScores {
        private final LeaderboardScoreBuffer scores;

        LeaderboardScores(LeaderboardScoreBuffer scores) {
            this.scores = scores;
        }

        public LeaderboardScoreBuffer getScores() {
            return scores;
        }

        public void release() {
            scores.release();
        }
    }

    static synchronized void putScore(String leaderboardId, Player player, long score) {
        Map<String, Entry> board = boards.get(leaderboardId);
        if (board == null) {
            board = new LinkedHashMap<String, Entry>();
            boards.put(leaderboardId, board);
        }
        board.put(player.getPlayerId(), new Entry(player, score));
    }

    public void submitScore(String leaderboardId, long score) {
        synchronized (LeaderboardsClient.class) {
            Map<String, Entry> board = boards.get(leaderboardId);
            Entry old = board == null ? null : board.get(account.getId());
            // Always keeps the higher score as the best one, whereas a real leaderboard can be set
            // up so that lower scores rank higher.
            if (old == null || score > old.score)
                putScore(leaderboardId, new Player(account.getId(), account.getDisplayName()), score);
        }
        Log.d(Games.TAG, "submitScore " + leaderboardId + " " + score);
    }

    public Task<Intent> getLeaderboardIntent(final String leaderboardId) {
        return Tasks.call(new Callable<Intent>() {
            @Override
            public Intent call() {
                return new Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
            }
        });
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return Tasks.call(new Callable<Intent>() {
            @Override
            public Intent call() {
                return new Intent(ACTION_SHOW_ALL_LEADERBOARDS);
            }
        });
    }

    /**
     * The time span is ignored here, so every load ranks all stored scores, where the real client
     * limits them to the daily, weekly or all-time window.
     */
    public Task<AnnotatedData<LeaderboardScores>> loadTopScores(final String leaderboardId, int timeSpan,
            final int collection, final int maxResults) {
        return Tasks.call(new Callable<AnnotatedData<LeaderboardScores>>() {
            @Override
            public AnnotatedData<LeaderboardScores> call() {
                List<Entry> ranked = ranked(leaderboardId, collection);
                return scores(ranked, 0, Math.min(maxResults, ranked.size()));
            }
        });
    }

    public Task<AnnotatedData<LeaderboardScores>> loadPlayerCenteredScores(final String leaderboardId, int timeSpan,
            final int collection, final int maxResults) {
        return Tasks.call(new Callable<AnnotatedData<LeaderboardScores>>() {
            @Override
            public AnnotatedData<LeaderboardScores> call() {
                List<Entry> ranked = ranked(leaderboardId, collection);
                int index = -1;
                for (int i = 0; i < ranked.size(); i++) {
                    if (ranked.get(i).holder.getPlayerId().equals(account.getId()))
                        index = i;
                }
                if (index < 0)
                    return scores(ranked, 0, 0);
                int from = Math.max(0, Math.min(index - (maxResults - 1) / 2, ranked.size() - maxResults));
                return scores(ranked, from, Math.min(ranked.size(), from + maxResults));
            }
        });
    }

    /** The leaderboard's scores in the collection (friends: the friends and the player), best first. */
    private List<Entry> ranked(String leaderboardId, int collection) {
        List<Entry> ranked = new ArrayList<Entry>();
        synchronized (LeaderboardsClient.class) {
            Map<String, Entry> board = boards.get(leaderboardId);
            if (board != null) {
                for (Entry entry : board.values()) {
                    String id = entry.holder.getPlayerId();
                    if (collection != LeaderboardVariant.COLLECTION_FRIENDS || id.equals(account.getId())
                            || Games.isFriend(id))
                        ranked.add(entry);
                }
            }
        }
        Collections.sort(ranked, new Comparator<Entry>() {
            @Override
            public int compare(Entry a, Entry b) {
                return Long.compare(b.score, a.score);
            }
        });
        return ranked;
    }

    private static AnnotatedData<LeaderboardScores> scores(List<Entry> ranked, int from, int to) {
        List<LeaderboardScore> scores = new ArrayList<LeaderboardScore>();
        for (int i = from; i < to; i++)
            scores.add(new LeaderboardScore(i + 1, ranked.get(i).score, ranked.get(i).holder));
        return new AnnotatedData<LeaderboardScores>(new LeaderboardScores(new LeaderboardScoreBuffer(scores)));
    }
}
