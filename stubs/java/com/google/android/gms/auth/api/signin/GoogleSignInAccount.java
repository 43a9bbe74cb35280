// Stand-in for Google Sign-In's GoogleSignInAccount: the signed-in player's id and display name
// and the scopes granted at sign-in.
package com.google.android.gms.auth.api.signin;

import java.util.Set;

public class GoogleSignInAccount {
    private final String id;
    private final String displayName;
    final Set<String> grantedScopes;

    GoogleSignInAccount(String id, String displayName, Set<String> grantedScopes) {
        this.id = id;
        this.displayName = displayName;
        this.grantedScopes = grantedScopes;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }
}
