// Stand-in for Google Play Games' Games entry point: hands out the clients for the signed-in
// account. Input (what the service knows of other players): setFriends, setPlayerScore,
// setFriendsConsentRequired.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.ArrayList;
import java.util.List;

public final class Games {
    static final String TAG = "PlayGames";

    static final List<Player> friends = new ArrayList<Player>();
    static boolean friendsConsentRequired;

    private Games() {
    }

    public static GamesClient getGamesClient(Activity activity, GoogleSignInAccount account) {
        return new GamesClient();
    }

    public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account) {
        return new AchievementsClient(account);
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account) {
        return new LeaderboardsClient(account);
    }

    public static EventsClient getEventsClient(Activity activity, GoogleSignInAccount account) {
        return new EventsClient();
    }

    public static PlayersClient getPlayersClient(Activity activity, GoogleSignInAccount account) {
        return new PlayersClient(activity, account);
    }

    public static SnapshotsClient getSnapshotsClient(Activity activity, GoogleSignInAccount account) {
        return new SnapshotsClient();
    }

    /**
     * Input: the signed-in player's friends, as player id and display name pairs
     * ("id1", "name1", "id2", "name2", ...). Replaces the list; none by default.
     */
    public static void setFriends(String... playerIdAndNamePairs) {
        synchronized (friends) {
            friends.clear();
            for (int i = 0; i + 1 < playerIdAndNamePairs.length; i += 2)
                friends.add(new Player(playerIdAndNamePairs[i], playerIdAndNamePairs[i + 1]));
        }
    }

    /**
     * Input: the score the service holds for a player on a leaderboard (replaces what it held for
     * that player there). Scores are kept for the whole process; none by default.
     */
    public static void setPlayerScore(String leaderboardId, String playerId, String displayName, long score) {
        LeaderboardsClient.putScore(leaderboardId, new Player(playerId, displayName), score);
    }

    /**
     * Input: whether the next friends load needs the person's consent to share the friends list:
     * it then fails once with FriendsResolutionRequiredException. False by default.
     */
    public static void setFriendsConsentRequired(boolean required) {
        friendsConsentRequired = required;
    }

    static boolean isFriend(String playerId) {
        synchronized (friends) {
            for (Player friend : friends) {
                if (friend.getPlayerId().equals(playerId))
                    return true;
            }
            return false;
        }
    }
}
