/*
 * Exposes an account authenticator through a bound service so the system can hold accounts of
 * ACCOUNT_TYPE, which SyncUtils creates and syncs. The authenticator is created once in onCreate
 * and returned as a binder on every bind. Its methods either return null or throw, so no sign-in,
 * token or credential flow is offered.
 */
package com.veltelix.menote.account;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Service of the app's own account type, which exists only to be synced: its authenticator signs
 * nobody in.
 */
public class GenericAccountService extends Service {

    /**
     * Accounts built by GetAccount carry this type, which ties them to this service's
     * authenticator.
     */
    public static final String ACCOUNT_TYPE = "com.veltelix.menote.account";

    private Authenticator mAuthenticator;

    /**
     * The sync account of this app's type for the given account name.
     */
    public static Account GetAccount(String accountName) {
        // Each call builds a new Account value. Account compares by name and type, so repeated
        // calls for one name denote the same account.
        return new Account(accountName, ACCOUNT_TYPE);
    }

    @Override
    public void onCreate() {
        mAuthenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The system calls onCreate before any onBind, so the authenticator is already set here.
        return mAuthenticator.getIBinder();
    }

    private static class Authenticator extends AbstractAccountAuthenticator {

        Authenticator(Context context) {
            super(context);
        }

        @Override
        public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                String[] requiredFeatures, Bundle options) {
            // Gives back no result bundle and starts no screen.
            return null;
        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
            return null;
        }

        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                Bundle options) {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getAuthTokenLabel(String authTokenType) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                Bundle options) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
            throw new UnsupportedOperationException();
        }
    }
}
