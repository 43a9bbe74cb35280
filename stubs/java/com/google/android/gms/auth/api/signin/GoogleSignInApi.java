// Stand-in for Google Sign-In's GoogleSignInApi: reads the result data of the sign-in screen
// (made by GoogleSignIn.signInScreenResult). An account in it signs in and becomes the last
// signed-in account; otherwise the result carries the screen's failure status.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.Status;

import java.util.Arrays;
import java.util.HashSet;

public class GoogleSignInApi {
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra(GoogleSignIn.EXTRA_PLAYER_ID) == null) {
            int statusCode = data == null ? GoogleSignInStatusCodes.SIGN_IN_CANCELLED
                    : data.getIntExtra(GoogleSignIn.EXTRA_STATUS_CODE, GoogleSignInStatusCodes.SIGN_IN_CANCELLED);
            Log.d(GoogleSignIn.TAG, "signIn failed " + statusCode);
            return new GoogleSignInResult(null, new Status(statusCode));
        }
        String[] scopes = data.getStringArrayExtra(GoogleSignIn.EXTRA_SCOPES);
        GoogleSignInAccount account = new GoogleSignInAccount(data.getStringExtra(GoogleSignIn.EXTRA_PLAYER_ID),
                data.getStringExtra(GoogleSignIn.EXTRA_DISPLAY_NAME),
                new HashSet<String>(Arrays.asList(scopes == null ? new String[0] : scopes)));
        GoogleSignIn.lastAccount = account;
        Log.d(GoogleSignIn.TAG, "signIn " + account.getId() + " " + account.getDisplayName());
        return new GoogleSignInResult(account, new Status(0));
    }
}
