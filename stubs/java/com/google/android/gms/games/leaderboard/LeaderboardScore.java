// Stand-in for Google Play Games' LeaderboardScore: one ranked entry of a leaderboard load.
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

/**
 * Both display strings here are plain decimal numbers, where the real library formats the score by
 * the leaderboard's score format.
 */
public class LeaderboardScore {
    private final long rank;
    private final long rawScore;
    private final Player scoreHolder;

    public LeaderboardScore(long rank, long rawScore, Player scoreHolder) {
        this.rank = rank;
        this.rawScore = rawScore;
        this.scoreHolder = scoreHolder;
    }

    public long getRank() {
        return rank;
    }

    public String getDisplayRank() {
        return String.valueOf(rank);
    }

    public long getRawScore() {
        return rawScore;
    }

    public String getDisplayScore() {
        return String.valueOf(rawScore);
    }

    public Player getScoreHolder() {
        return scoreHolder;
    }
}
