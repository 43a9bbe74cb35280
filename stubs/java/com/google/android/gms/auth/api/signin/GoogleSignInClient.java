// Stand-in for Google Sign-In's GoogleSignInClient: silent sign-in with the last signed-in account,
// and the Intent of the sign-in screen asking for the options' scopes.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.Callable;

public class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        return Tasks.call(new Callable<GoogleSignInAccount>() {
            @Override
            public GoogleSignInAccount call() throws Exception {
                // With no last account, this task fails with a plain Exception, where the real
                // client fails with an ApiException.
                if (GoogleSignIn.lastAccount == null)
                    throw new Exception("Sign-in required");
                return GoogleSignIn.lastAccount;
            }
        });
    }

    public Intent getSignInIntent() {
        Scope[] scopes = options.getScopeArray();
        String[] uris = new String[scopes.length];
        for (int i = 0; i < scopes.length; i++)
            uris[i] = scopes[i].getScopeUri();
        return new Intent(GoogleSignIn.ACTION_SIGN_IN).putExtra(GoogleSignIn.EXTRA_SCOPES, uris);
    }
}
