// Stand-in for Google Play services' token fetch: the token is the one the device's AccountManager
// holds for that account and scope; with none, the user is asked for consent.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;

public final class GoogleAuthUtil {
    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    /**
     * Main-thread calls pass here; Play services throws IllegalStateException for them.
     */
    public static String getToken(Context context, Account account, String scope) throws IOException, GoogleAuthException {
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (status != ConnectionResult.SUCCESS)
            throw new GooglePlayServicesAvailabilityException(status, "Google Play services unavailable", null);

        String token = AccountManager.get(context).peekAuthToken(account, scope);
        if (token == null) {
            Intent consent = new Intent("com.google.android.gms.auth.CONSENT")
                    .putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name)
                    .putExtra("scope", scope);
            throw new UserRecoverableAuthException("NeedPermission", consent);
        }
        return token;
    }
}
