/*
 * Drives the NotesList activity under Robolectric with a Google account already chosen and its
 * default categories seeded. Notes are added through the provider, then the tests check the list,
 * the category drawer, search, swipe-to-delete, the sync controls and the account picker. Notes
 * get explicit creation times so the list order is fixed. Several helpers are static and
 * package-visible so other tests reuse the same account setup, URIs and note insertion. Started
 * activities are read back from the Robolectric shadow instead of running.
 */
package com.veltelix.menote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.veltelix.menote.account.GenericAccountService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NotesListTest {

    /**
     * The account every test here uses, unless a test replaces the stored choice.
     */
    static final String ACCOUNT = "reader@gmail.com";

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void chooseAccount() {
        useAccount(app, ACCOUNT);
    }

    /** The device has the Google account and the app has chosen it, as PickAccountActivity leaves it. */
    static void useAccount(Application app, String name) {
        shadowOf(AccountManager.get(app)).addAccount(new Account(name, "com.google"));
        app.getContentResolver().bulkInsert(uri(name + "/categories"), Category.defaultValues(name, app));
        // commit writes the preference synchronously, so the choice is already stored when the
        // activity starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("selected_account_preference", name).commit();
        SyncUtils.CreateSyncAccount(app, name);
    }

    static Uri uri(String path) {
        return Uri.parse("content://com.veltelix.provider.NotePad/" + path);
    }

    /**
     * Always inserts under ACCOUNT, whichever application is passed. created is set explicitly
     * because the list is checked newest first.
     */
    static Uri addNote(Application app, String title, String note, int category, String image, long created) {
        ContentValues values = new ContentValues();
        values.put("note_title", title);
        values.put("note", note);
        values.put("category", category);
        values.put("image_file", image);
        values.put("created", created);
        return app.getContentResolver().insert(uri(ACCOUNT + "/notes"), values);
    }

    /** The id of the seeded category at the given position: 1 Personal, 2 Important, 3 Work stuff, 4 Memos. */
    private int categoryId(int position) {
        Cursor c = app.getContentResolver().query(uri(ACCOUNT + "/categories"), null, null, null, null);
        // Returns -1 when no row has that position, for example before categories are seeded.
        int id = -1;
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
            if (c.getInt(c.getColumnIndex("position")) == position)
                id = c.getInt(c.getColumnIndex("_id"));
        return id;
    }

    private NotesList start() {
        return (NotesList) AppStart.launch(new Intent(app, NotesList.class));
    }

    private static ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.list);
    }

    private static NoteItem item(Activity activity, int position) {
        return (NoteItem) list(activity).getAdapter().getItem(position);
    }

    /** The activity that Android starts for the intent, with its type resolved through the provider. */
    static String target(Application app, Intent intent) {
        // The intent's data alone names no MIME type. Resolving it through the provider fills in
        // the type, so activities that match by type, such as the note editor, are found.
        Intent typed = new Intent(intent).setDataAndType(intent.getData(), intent.resolveType(app));
        return typed.resolveActivity(app.getPackageManager()).getClassName();
    }

    private static int deleted(Application app, Uri note) {
        // Reads the deleted flag through the item URI; the qualified column name matches the
        // provider's join.
        Cursor c = app.getContentResolver().query(note, new String[] { "notes.deleted" }, null, null, null);
        c.moveToFirst();
        return c.getInt(0);
    }

    private static void touch(View v, int action, float x) {
        // One touch at the given x and a fixed y of 10, with the current uptime as both down and
        // event time and no modifier state.
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 10, 0));
    }

    static int syncRequests(String name) {
        // Robolectric's count of sync requests for the named address's sync account, read from the
        // ShadowContentResolver status for the NotePad authority.
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(GenericAccountService.GetAccount(name),
                NotePad.AUTHORITY, true);
        return status.syncRequests;
    }

    @Test
    public void listShowsTheAccountsVisibleNotesNewestFirst() {
        // Four notes are created at 1000 to 5000. The 4000 note is marked deleted and the 5000
        // note has an empty title and body, so only two are listed, newest first: the 3000 note
        // with an image, then "Old".
        addNote(app, "Old", "first", 0, null, 1000);
        addNote(app, "", "with image", categoryId(1), "pic.jpg", 3000);
        Uri gone = addNote(app, "Gone", "deleted", 0, null, 4000);
        ContentValues deleted = new ContentValues();
        deleted.put("deleted", 1);
        app.getContentResolver().update(gone, deleted, null, null);
        addNote(app, "", "", 0, null, 5000);

        NotesList activity = start();
        assertEquals(2, list(activity).getAdapter().getCount());
        NoteItem newest = item(activity, 0);
        assertEquals("with image", newest.note);
        // A row's thumbnail is the image file name with a thumb_ prefix.
        assertTrue(newest.imageUri.getPath().endsWith("/thumb_pic.jpg"));
        // The seeded category at position 1 is drawn with the third entry of category_colors, and
        // an uncategorized note reports color -1.
        assertEquals(app.getResources().getIntArray(R.array.category_colors)[2], newest.getCategory().getColor());
        assertEquals("Old", item(activity, 1).title);
        assertEquals(-1, item(activity, 1).getCategory().getColor());

        View row = list(activity).getChildAt(1);
        TextView note = (TextView) row.findViewById(R.id.note);
        assertEquals("first", note.getText().toString());
        // The row's body uses the light font face from FontFactory.
        assertEquals(FontFactory.Fonts.LIGHT.getFont(), note.getTypeface());
    }

    @Test
    public void drawerShowsTheAccountAndCategoriesWhoseTapFiltersTheList() {
        // The drawer shows the display name stored under name_ followed by the account address.
        prefs.edit().putString("name_" + ACCOUNT, "Reader Name").commit();
        addNote(app, "Mine", "personal", categoryId(1), null, 1000);
        addNote(app, "Other", "plain", 0, null, 2000);
        NotesList activity = start();

        assertEquals(ACCOUNT, ((TextView) activity.findViewById(R.id.accountMail)).getText().toString());
        assertEquals("Reader Name", ((TextView) activity.findViewById(R.id.accountName)).getText().toString());
        GridView grid = (GridView) activity.findViewById(R.id.gridCategories);
        // The grid holds four categories. Its order is not assumed, so the index of the position-1
        // category is found by id and its note count of 1 checked.
        assertEquals(4, grid.getAdapter().getCount());
        int personal = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            if (((Category) grid.getAdapter().getItem(i)).getId() == categoryId(1))
                personal = i;
        assertEquals(1, ((Category) grid.getAdapter().getItem(personal)).getCount());

        // A tap on that category narrows the list to its single note, and the All button restores
        // both. AppStart.settle runs before each count.
        grid.performItemClick(null, personal, personal);
        AppStart.settle();
        assertEquals(1, list(activity).getAdapter().getCount());
        assertEquals("Mine", item(activity, 0).title);
        activity.findViewById(R.id.categoriesAll).performClick();
        AppStart.settle();
        assertEquals(2, list(activity).getAdapter().getCount());

        grid.performItemClick(null, personal, personal);
        // With a category filter active, Back clears the filter instead of finishing the activity,
        // and the home button clears it too.
        activity.onBackPressed();
        AppStart.settle();
        assertEquals(2, list(activity).getAdapter().getCount());
        assertFalse(activity.isFinishing());

        grid.performItemClick(null, personal, personal);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        AppStart.settle();
        assertEquals(2, list(activity).getAdapter().getCount());
    }

    @Test
    public void searchFiltersTheNotesByBody() {
        addNote(app, "", "buy milk", 0, null, 1000);
        addNote(app, "milk", "call home", 0, null, 2000);
        NotesList activity = start();
        // The search view is the options menu item's action view. The query "milk" matches the
        // first note by its body; the second note, with milk only in its title, is left out.
        SearchView search = (SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("milk", false);
        AppStart.settle();
        assertEquals(1, list(activity).getAdapter().getCount());
        assertEquals("buy milk", item(activity, 0).note);
    }

    @Test
    public void newNoteAndMenuAddOpenTheEditorOnANewNoteAndARowTapOpensItsNote() {
        Uri note = addNote(app, "Tap", "me", 0, null, 1000);
        NotesList activity = start();
        // The insert intent carries the account's notes directory, written with a trailing slash
        // to match.
        Uri notes = uri(ACCOUNT + "/notes/");

        activity.findViewById(R.id.newNote).performClick();
        Intent insert = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(notes, insert.getData());
        assertEquals(NoteEditor.class.getName(), target(app, insert));
        shadowOf(activity).clickMenuItem(R.id.menu_add);
        assertEquals(Intent.ACTION_INSERT, shadowOf(activity).getNextStartedActivity().getAction());

        View row = list(activity).getChildAt(0);
        // Down and up at the same point count as a tap, which opens the editor with ACTION_EDIT on
        // that note's id.
        touch(row, MotionEvent.ACTION_DOWN, 10);
        touch(row, MotionEvent.ACTION_UP, 10);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals(note.getLastPathSegment(), edit.getData().getLastPathSegment());
        assertEquals(NoteEditor.class.getName(), target(app, edit));
    }

    @Test
    public void swipingARowAwayMarksItDeletedAndDismissBringsItBack() {
        Uri note = addNote(app, "Swipe", "me", 0, null, 1000);
        // "Stay" is created earlier, so "Swipe" is the top row.
        addNote(app, "Stay", "here", 0, null, 500);
        NotesList activity = start();
        View row = list(activity).getChildAt(0);
        // Moving half the row's width to the right dismisses the row. Idling the main looper for a
        // second lets the animation finish before the flag is checked.
        float far = row.getWidth() / 2f;
        touch(row, MotionEvent.ACTION_DOWN, 5);
        touch(row, MotionEvent.ACTION_MOVE, far);
        touch(row, MotionEvent.ACTION_UP, far);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The swipe marks the note deleted instead of removing it, hides its row and shows the
        // dismiss bar. The bar's button clears the flag, puts the row back at the top and hides
        // the bar again.
        assertEquals(1, deleted(app, note));
        assertEquals(1, list(activity).getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dismiss).getVisibility());

        activity.findViewById(R.id.dismissBtn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, deleted(app, note));
        assertEquals(2, list(activity).getAdapter().getCount());
        assertEquals("Swipe", item(activity, 0).title);
        assertEquals(View.GONE, activity.findViewById(R.id.dismiss).getVisibility());

        // Swiping the bottom row moves no other row, and a tap still opens a note afterwards.
        row = list(activity).getChildAt(1);
        // far is reused from the first row's width.
        touch(row, MotionEvent.ACTION_DOWN, 5);
        touch(row, MotionEvent.ACTION_MOVE, far);
        touch(row, MotionEvent.ACTION_UP, far);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, list(activity).getAdapter().getCount());
        // Drops earlier started intents so the next one read comes from this tap.
        shadowOf(activity).clearNextStartedActivities();
        touch(list(activity).getChildAt(0), MotionEvent.ACTION_DOWN, 10);
        touch(list(activity).getChildAt(0), MotionEvent.ACTION_UP, 10);
        assertEquals(Intent.ACTION_EDIT, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void syncButtonAndSyncBroadcasts() {
        NotesList activity = start();
        int before = syncRequests(ACCOUNT);
        activity.findViewById(R.id.sync).performClick();
        // The sync button requests exactly one sync for the selected account.
        assertEquals(before + 1, syncRequests(ACCOUNT));

        Intent broadcast = new Intent("com.veltelix.sync.broadcast");
        // The broadcast's state extra drives the screen. State 1 shows the loader in place of the
        // list. State 2 stores the avatar and name under image_ and name_ keys for the account and
        // brings the list back. State 3 starts the contained intent for a result.
        app.sendBroadcast(new Intent(broadcast).putExtra("state", 1));
        AppStart.settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.syncLoader).getVisibility());
        assertEquals(View.GONE, list(activity).getVisibility());

        app.sendBroadcast(new Intent(broadcast).putExtra("state", 2).putExtra("avatar", "http://localhost/a.png")
                .putExtra("name", "Reader"));
        AppStart.settle();
        assertEquals("http://localhost/a.png", prefs.getString("image_" + ACCOUNT, ""));
        assertEquals("Reader", prefs.getString("name_" + ACCOUNT, ""));
        assertEquals(View.GONE, activity.findViewById(R.id.syncLoader).getVisibility());
        assertEquals(View.VISIBLE, list(activity).getVisibility());

        ComponentName auth = new ComponentName("com.google.android.gms", "com.google.android.gms.AuthActivity");
        // The authentication component is registered with the shadow package manager before the
        // broadcast names it. A RESULT_OK from it leads to one more sync request.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(auth);
        app.sendBroadcast(new Intent(broadcast).putExtra("state", 3).putExtra("intent", new Intent().setComponent(auth)));
        AppStart.settle();
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(auth, started.getComponent());
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, null);
        assertEquals(before + 2, syncRequests(ACCOUNT));
    }

    @Test
    public void aStoredAccountMissingFromTheDeviceStartsThePickerOnceAndItsResultSelectsTheAccount() {
        // The stored choice names an account that is not on the device, while a different Google
        // account is.
        prefs.edit().putString("selected_account_preference", "gone@gmail.com").commit();
        shadowOf(AccountManager.get(app)).addAccount(new Account("new@gmail.com", "com.google"));
        ActivityController<NotesList> controller = Robolectric.buildActivity(NotesList.class).setup();
        NotesList activity = controller.get();
        // The picker is started for a result during setup, and a pause and resume do not start it
        // a second time.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertNotNull(picker);
        controller.pause().resume();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        controller.pause();
        // The picker's result carries the chosen name under KEY_ACCOUNT_NAME and is delivered
        // while paused. On resume, the drawer, the stored preference, the new account's categories
        // and its syncable state all follow the new account.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "new@gmail.com"));
        controller.resume();
        assertEquals("new@gmail.com", ((TextView) activity.findViewById(R.id.accountMail)).getText().toString());
        assertEquals("new@gmail.com", prefs.getString("selected_account_preference", ""));
        // The four named categories; uncategorized, id 0, is stored once, for the first account.
        assertEquals(4, app.getContentResolver().query(uri("new@gmail.com/categories"), null, null, null, null)
                .getCount());
        Account sync = GenericAccountService.GetAccount("new@gmail.com");
        // getIsSyncable returns 1 once the account is set syncable for the NotePad authority.
        assertEquals(1, ContentResolver.getIsSyncable(sync, NotePad.AUTHORITY));
    }

    @Test
    public void preferencesAndManageOpenTheirScreens() {
        NotesList activity = start();
        // The preferences menu item opens PreferencesActivity. The manage button opens
        // CategoryManageActivity with the account address in the account_name extra.
        shadowOf(activity).clickMenuItem(R.id.menu_preferences);
        assertEquals(PreferencesActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.manage).performClick();
        Intent manage = shadowOf(activity).getNextStartedActivity();
        assertEquals(CategoryManageActivity.class.getName(), manage.getComponent().getClassName());
        assertEquals(ACCOUNT, manage.getStringExtra("account_name"));
    }
}
