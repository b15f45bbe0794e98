// Stand-in for Google Sign-In: the system account chooser picks a "com.google" account, and the
// account signed in last is kept in the app's own SharedPreferences.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/**
 * Keeps the chosen account's e-mail in the app's own SharedPreferences and ignores getClient's
 * options, unlike Google Sign-In; without an account name in the intent, the task fails.
 */
public final class GoogleSignIn {

    private static final String KEY_EMAIL = "email";
    private static Context appContext;

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        appContext = context.getApplicationContext();
        return new GoogleSignInClient();
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        appContext = context.getApplicationContext();
        String email = prefs().getString(KEY_EMAIL, null);
        return email == null ? null : new GoogleSignInAccount(email);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (email == null || appContext == null)
            return new Task<>(null, new ApiException("12501: no account was chosen"));
        prefs().edit().putString(KEY_EMAIL, email).apply();
        return new Task<>(new GoogleSignInAccount(email), null);
    }

    static void forget() {
        if (appContext != null)
            prefs().edit().remove(KEY_EMAIL).apply();
    }

    private static SharedPreferences prefs() {
        return appContext.getSharedPreferences("gms_signin_standin", Context.MODE_PRIVATE);
    }
}
