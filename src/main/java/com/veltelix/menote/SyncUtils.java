/*
 * Registers a named account of the app's own account type and keeps its sync settings for the
 * notes authority in line with the stored preferences. CreateSyncAccount ends by calling
 * updateSyncAccount. updateSyncAccount can run again on its own after the preferences change, and
 * it always reads the selected account name from storage rather than taking one as an argument.
 */
package com.veltelix.menote;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.veltelix.menote.account.GenericAccountService;

/**
 * Creates the app's sync account for a Google account name and applies the sync preferences to it.
 */
public class SyncUtils {

    private static final String AUTHORITY = NotePad.AUTHORITY;

    /**
     * Adds the sync account for the name, makes it syncable for the notes provider and applies the
     * sync preferences of the selected account.
     */
    public static void CreateSyncAccount(Context context, String accountName) {
        Account account = GenericAccountService.GetAccount(accountName);
        AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        // No password and no user data are stored with the account.
        accountManager.addAccountExplicitly(account, null, null);
        ContentResolver.setIsSyncable(account, AUTHORITY, 1);
        // The preferences are applied to the selected account read from storage, which need not be
        // the account just added.
        updateSyncAccount(context);
    }

    /**
     * Turns automatic sync of the selected account on or off and sets its periodic sync to the
     * stored period.
     */
    public static void updateSyncAccount(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String name = sp.getString("selected_account_preference", "");
        // With no account selected yet there is nothing to configure.
        if (name.equals(""))
            return;
        Account account = GenericAccountService.GetAccount(name);
        boolean enabled = sp.getBoolean(PreferencesActivity.SHARED_SYNC_ENABLED,
                PreferencesActivity.SYNC_ENABLED_DEFAULT);
        ContentResolver.setSyncAutomatically(account, AUTHORITY, enabled);
        if (enabled) {
            int period = sp.getInt(PreferencesActivity.SHARED_SYNC_PERIOD, PreferencesActivity.SYNC_PERIOD_DEFAULT);
            // addPeriodicSync takes its period in seconds. The empty Bundle identifies the
            // periodic sync, so the removal below, made with another empty Bundle, targets the
            // same entry.
            ContentResolver.addPeriodicSync(account, AUTHORITY, new Bundle(), period);
        } else {
            ContentResolver.removePeriodicSync(account, AUTHORITY, new Bundle());
        }
    }
}
