/*
 * Opens PreferencesActivity for the shared test account and checks that each control writes its
 * preference and also acts on the rest of the app. The sync switch and period buttons change the
 * sync account's automatic and periodic syncs. The font switch changes the notes list's typeface,
 * and the remove button deletes the account's notes only after confirmation.
 */
package com.veltelix.menote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.PeriodicSync;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.Switch;
import android.widget.TextView;

import com.veltelix.menote.account.GenericAccountService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {

    private static final String ACCOUNT = NotesListTest.ACCOUNT;

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * The sync account for ACCOUNT, on which the sync settings are checked.
     */
    private final Account sync = GenericAccountService.GetAccount(ACCOUNT);

    @Before
    public void start() {
        NotesListTest.useAccount(app, ACCOUNT);
        FontFactory.init(app);
    }

    private PreferencesActivity open() {
        return (PreferencesActivity) AppStart.launch(new Intent(app, PreferencesActivity.class));
    }

    private long periodicSync() {
        // The first periodic sync's period, or 0 when the account has none.
        List<PeriodicSync> syncs = ContentResolver.getPeriodicSyncs(sync, NotePad.AUTHORITY);
        return syncs.isEmpty() ? 0 : syncs.get(0).period;
    }

    @Test
    public void syncSwitchAndPeriodAreStoredAndAppliedToTheSyncAccount() {
        PreferencesActivity activity = open();
        assertEquals("Version 1.0", ((TextView) activity.findViewById(R.id.textVersion)).getText().toString());
        // With nothing stored, the 12-hour button is selected and its period is already applied.
        assertTrue(activity.findViewById(R.id.sync12).isSelected());
        assertEquals(PreferencesActivity.SYNC_PERIOD_12, periodicSync());

        ((Switch) activity.findViewById(R.id.switchSync)).setChecked(true);
        // A checked switch means sync is off. It stores sync_enabled false, stops automatic sync
        // and removes the periodic sync; unchecking turns automatic sync back on.
        assertFalse(prefs.getBoolean("sync_enabled", true));
        assertFalse(ContentResolver.getSyncAutomatically(sync, NotePad.AUTHORITY));
        assertEquals(0, periodicSync());
        ((Switch) activity.findViewById(R.id.switchSync)).setChecked(false);
        assertTrue(ContentResolver.getSyncAutomatically(sync, NotePad.AUTHORITY));

        // Each period button stores its period in sync_period, moves the selection and replaces
        // the periodic sync.
        activity.findViewById(R.id.sync6).performClick();
        assertEquals(PreferencesActivity.SYNC_PERIOD_6, prefs.getInt("sync_period", 0));
        assertTrue(activity.findViewById(R.id.sync6).isSelected());
        assertFalse(activity.findViewById(R.id.sync12).isSelected());
        assertEquals(PreferencesActivity.SYNC_PERIOD_6, periodicSync());
        activity.findViewById(R.id.sync3).performClick();
        assertEquals(PreferencesActivity.SYNC_PERIOD_3, periodicSync());
    }

    @Test
    public void anUnknownStoredPeriodShowsThreeHours() {
        // A stored period that matches none of the buttons shows the 3-hour button as selected.
        prefs.edit().putInt("sync_period", 1234).commit();
        PreferencesActivity activity = open();
        assertTrue(activity.findViewById(R.id.sync3).isSelected());
        assertFalse(activity.findViewById(R.id.sync12).isSelected());
    }

    @Test
    public void theLightFontSwitchSetsTheFontOfTheNotesList() {
        NotesListTest.addNote(app, "T", "body", 0, null, 1000);
        ((Switch) open().findViewById(R.id.switchLightFont)).setChecked(true);
        // A checked switch stores light_font false, after which a newly launched list draws note
        // bodies in the default typeface.
        assertFalse(prefs.getBoolean("light_font", true));
        NotesList list = (NotesList) AppStart.launch(new Intent(app, NotesList.class));
        TextView note = (TextView) list.findViewById(R.id.list).findViewById(R.id.note);
        assertEquals(Typeface.DEFAULT, note.getTypeface());
    }

    @Test
    public void rateUsOpensTheMarketAndRemoveAllNotesDeletesTheAccountsNotes() {
        NotesListTest.addNote(app, "T", "N", 0, null, 1000);
        // A stored change marker for the account, used to check that removing notes clears it.
        prefs.edit().putString("largest_change_" + ACCOUNT, "42").commit();
        PreferencesActivity activity = open();
        activity.findViewById(R.id.btnRateUs).performClick();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // Rate-us opens the store page for the app's package with ACTION_VIEW.
        assertEquals(Uri.parse("market://details?id=com.veltelix.menote"), market.getData());

        activity.findViewById(R.id.btnRemoveNotesFromDevice).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Cancel closes the dialog and keeps the note. Delete closes it, removes the account's
        // notes and drops the largest_change_ key.
        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, app.getContentResolver().query(NotesListTest.uri(ACCOUNT + "/notes"),
                new String[] { "note" }, null, null, null).getCount());

        activity.findViewById(R.id.btnRemoveNotesFromDevice).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.delete).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(0, app.getContentResolver().query(NotesListTest.uri(ACCOUNT + "/notes"),
                new String[] { "note" }, null, null, null).getCount());
        assertFalse(prefs.contains("largest_change_" + ACCOUNT));
    }
}
