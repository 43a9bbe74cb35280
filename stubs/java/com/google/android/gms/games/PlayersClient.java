// Stand-in for Google Play Games' PlayersClient: the signed-in account's player, and the friends
// list given by Games.setFriends (behind a consent screen once when Games.setFriendsConsentRequired).
package com.google.android.gms.games;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Answers the current player and friends from the account and static inputs rather than from the
 * games service.
 */
public class PlayersClient {
    static final String ACTION_FRIENDS_CONSENT = "com.google.android.gms.games.SHOW_FRIENDS_CONSENT";

    private final Activity activity;
    private final GoogleSignInAccount account;

    PlayersClient(Activity activity, GoogleSignInAccount account) {
        this.activity = activity;
        this.account = account;
    }

    public Task<Player> getCurrentPlayer() {
        return Tasks.call(new Callable<Player>() {
            @Override
            public Player call() {
                return new Player(account.getId(), account.getDisplayName());
            }
        });
    }

    /**
     * forceReload is ignored here; the real client uses it to bypass its cached friends list.
     */
    public Task<AnnotatedData<PlayerBuffer>> loadFriends(final int pageSize, boolean forceReload) {
        return Tasks.call(new Callable<AnnotatedData<PlayerBuffer>>() {
            @Override
            public AnnotatedData<PlayerBuffer> call() throws Exception {
                if (Games.friendsConsentRequired) {
                    Games.friendsConsentRequired = false;
                    throw new FriendsResolutionRequiredException(PendingIntent.getActivity(activity, 0,
                            new Intent(ACTION_FRIENDS_CONSENT), PendingIntent.FLAG_IMMUTABLE));
                }
                List<Player> page = new ArrayList<Player>();
                synchronized (Games.friends) {
                    for (int i = 0; i < Games.friends.size() && i < pageSize; i++)
                        page.add(Games.friends.get(i));
                }
                return new AnnotatedData<PlayerBuffer>(new PlayerBuffer(page));
            }
        });
    }
}
