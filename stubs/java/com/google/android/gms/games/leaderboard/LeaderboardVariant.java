// Stand-in for Google Play Games' LeaderboardVariant: the time span and collection of a load.
package com.google.android.gms.games.leaderboard;

public final class LeaderboardVariant {
    public static final int TIME_SPAN_ALL_TIME = 2;
    public static final int COLLECTION_PUBLIC = 0;
    public static final int COLLECTION_FRIENDS = 3;

    private LeaderboardVariant() {
    }
}
