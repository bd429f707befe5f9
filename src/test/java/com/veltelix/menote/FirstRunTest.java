/*
 * Follows a first start on a fresh install. The launcher activity finishes at once and starts the
 * account picker. Pressing the picker's start button stores the device's Google account as the
 * selection, writes the default categories and registers a syncable account of the app's own type.
 * The activity started next is the notes list, showing that address.
 */
package com.veltelix.menote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.veltelix.menote.account.GenericAccountService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    @Test
    public void launcherSendsANewUserToTheAccountChoiceWhoseStartOpensTheList() {
        Application app = RuntimeEnvironment.getApplication();
        AccountManager accountManager = AccountManager.get(app);
        // The device's only Google account is the one the picker is expected to store.
        shadowOf(accountManager).addAccount(new Account("reader@gmail.com", "com.google"));

        Activity launcher = AppStart.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // The launcher only redirects: launch destroys it straight after onCreate, and the intent
        // it started is read from its shadow.
        assertTrue(launcher.isFinishing());
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(PickAccountActivity.class.getName(), next.getComponent().getClassName());

        Activity pick = AppStart.launch(next);
        pick.findViewById(R.id.btnStartApp).performClick();

        assertEquals("reader@gmail.com", PreferenceManager.getDefaultSharedPreferences(app)
                .getString("selected_account_preference", ""));
        Cursor categories = app.getContentResolver().query(NotesListTest.uri("reader@gmail.com/categories"), null,
                null, null, null);
        // Five default categories are stored for the new account.
        assertEquals(5, categories.getCount());
        Account sync = GenericAccountService.GetAccount("reader@gmail.com");
        assertTrue(Arrays.asList(accountManager.getAccountsByType(GenericAccountService.ACCOUNT_TYPE)).contains(sync));
        // A syncable value of 1 is what SyncUtils.CreateSyncAccount sets for the notes authority.
        assertEquals(1, ContentResolver.getIsSyncable(sync, NotePad.AUTHORITY));

        Activity list = AppStart.launch(shadowOf(pick).getNextStartedActivity());
        assertEquals(NotesList.class, list.getClass());
        assertEquals("reader@gmail.com", ((TextView) list.findViewById(R.id.accountMail)).getText().toString());
    }
}
