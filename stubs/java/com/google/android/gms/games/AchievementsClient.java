// Stand-in for Google Play Games' AchievementsClient: keeps each player's achievement steps and
// unlocks, and logs them.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Keeps steps and unlocks per account only in static process memory and reports them nowhere but
 * the log, unlike the real client, which sends them to the games service.
 */
public class AchievementsClient {
    static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

    private static final Map<String, Integer> steps = new HashMap<String, Integer>();
    private static final Set<String> unlocked = new HashSet<String>();

    private final GoogleSignInAccount account;

    AchievementsClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public void setSteps(String id, int numSteps) {
        String key = account.getId() + "/" + id;
        int kept;
        synchronized (steps) {
            Integer old = steps.get(key);
            kept = old == null ? numSteps : Math.max(old, numSteps);
            steps.put(key, kept);
        }
        Log.d(Games.TAG, "setSteps " + id + " " + kept);
    }

    public void unlock(String id) {
        synchronized (steps) {
            unlocked.add(account.getId() + "/" + id);
        }
        Log.d(Games.TAG, "unlock " + id);
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.call(new Callable<Intent>() {
            @Override
            public Intent call() {
                return new Intent(ACTION_SHOW_ACHIEVEMENTS);
            }
        });
    }
}
