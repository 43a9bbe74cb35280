// Stand-in for Google Sign-In's GoogleSignIn: the device's last signed-in account (none until the
// person signs in on the sign-in screen). Input: signInScreenResult (what the person does on the
// sign-in screen) and signOutOfDevice.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Scope;

public final class GoogleSignIn {
    static final String TAG = "PlayGames";
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN_SCREEN";
    static final String EXTRA_SCOPES = "scopes";
    static final String EXTRA_PLAYER_ID = "playerId";
    static final String EXTRA_DISPLAY_NAME = "displayName";
    static final String EXTRA_STATUS_CODE = "statusCode";

    static GoogleSignInAccount lastAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }

    public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
        if (account == null)
            return false;
        for (Scope scope : scopes) {
            if (!account.grantedScopes.contains(scope.getScopeUri()))
                return false;
        }
        return true;
    }

    /**
     * Input: the result data of the sign-in screen opened with signInIntent when the person accepts
     * as the player with this id and display name; the account gets the scopes the screen asked for.
     */
    public static Intent signInScreenResult(Intent signInIntent, String playerId, String displayName) {
        return new Intent()
                .putExtra(EXTRA_SCOPES, signInIntent.getStringArrayExtra(EXTRA_SCOPES))
                .putExtra(EXTRA_PLAYER_ID, playerId)
                .putExtra(EXTRA_DISPLAY_NAME, displayName);
    }

    /**
     * Input: the result data of the sign-in screen when signing in fails with this status code
     * (a GoogleSignInStatusCodes or CommonStatusCodes value).
     */
    public static Intent signInScreenResult(int statusCode) {
        return new Intent().putExtra(EXTRA_STATUS_CODE, statusCode);
    }

    /**
     * Input: the person signs out of the device; there is no last signed-in account until the
     * next sign-in.
     */
    public static void signOutOfDevice() {
        lastAccount = null;
    }
}
