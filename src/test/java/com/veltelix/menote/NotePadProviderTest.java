/*
 * Exercises the NotePad content provider end to end through the application's ContentResolver
 * under Robolectric. Every URI is an account segment followed by a collection, then optionally an
 * id or a file name. The tests check several behaviours: notes, categories and images stay within
 * the account named in the path; categories with the same title are merged, and ones without an
 * account are shared; only some updates notify observers. They also cover the MIME types and text
 * stream of a note, which URIs are refused, and how an older database file is upgraded in place.
 * Each test builds the rows it needs before it queries.
 */
package com.veltelix.menote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;

@RunWith(RobolectricTestRunner.class)
public class NotePadProviderTest {

    /**
     * Projection for note queries. The tests read these columns by index: 1 is the body, 2 the
     * title, 3 the account, 4 the category id, 5 the category's title, 7 the deleted flag, 8
     * created and 9 modified. The table-qualified names are needed because notes are joined with
     * categories, which also have _id, account and modified columns.
     */
    private static final String[] NOTE_COLUMNS = { "notes._id", "note", "note_title", "notes.account", "category",
            "title", "color", "notes.deleted", "created", "notes.modified" };

    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    private static Uri uri(String path) {
        return Uri.parse("content://com.veltelix.provider.NotePad/" + path);
    }

    /**
     * The values carry a different account, "someone-else", yet the note later appears under the
     * path's account, which shows the provider takes the account from the URI and not from the
     * values.
     */
    private Uri insertNote(String account, String title, String note, int category, String fileId) {
        ContentValues values = new ContentValues();
        values.put("note_title", title);
        values.put("note", note);
        values.put("category", category);
        values.put("fileId", fileId);
        values.put("account", "someone-else");
        return resolver.insert(uri(account + "/notes"), values);
    }

    private Cursor notes(String path) {
        return resolver.query(uri(path), NOTE_COLUMNS, null, null, null);
    }

    private void seedCategories(String account) {
        // Seeds the account's default categories in one bulk insert; Category.defaultValues also
        // gives the expected row count below.
        resolver.bulkInsert(uri(account + "/categories"), Category.defaultValues(account, app));
    }

    @Test
    public void notesAreInsertedQueriedUpdatedAndDeletedWithinTheirAccount() {
        seedCategories("a@x");
        int personal = Category.defaultValues("a@x", app).length; // five rows seeded
        Cursor categories = resolver.query(uri("a@x/categories"), null, null, null, null);
        assertEquals(personal, categories.getCount());
        // The last category row's id and title are kept so a note's joined category title can be
        // checked later.
        categories.moveToLast();
        int categoryId = categories.getInt(categories.getColumnIndex("_id"));
        String categoryTitle = categories.getString(categories.getColumnIndex("title"));

        Uri first = insertNote("a@x", "Title", "Body", categoryId, "file-1");
        // Null values still create a row. The assertions below show its defaults: empty body and
        // title, the path's account, category 0, not deleted, and created equal to modified.
        Uri plain = resolver.insert(uri("a@x/notes"), null);
        // A note under a second account, used to prove that account-scoped queries, updates and
        // deletes never reach across accounts.
        insertNote("b@x", "Other", "Other body", 0, "file-2");
        assertEquals("a@x", first.getPathSegments().get(0));

        Cursor c = notes("a@x/notes");
        assertEquals(2, c.getCount());
        // The path of an inserted item starts with a slash, which is dropped because uri() adds
        // its own separator.
        c = notes(plain.getPath().substring(1));
        c.moveToFirst();
        assertEquals("", c.getString(1));
        assertEquals("", c.getString(2));
        assertEquals("a@x", c.getString(3));
        assertEquals(0, c.getInt(4));
        assertEquals(0, c.getInt(7));
        assertEquals(c.getLong(8), c.getLong(9));

        c = notes(first.getPath().substring(1));
        c.moveToFirst();
        assertEquals("Title", c.getString(2));
        assertEquals(categoryTitle, c.getString(5));
        // A null projection on an item URI still returns a named note_title column.
        c = resolver.query(first, null, null, null, null);
        c.moveToFirst();
        assertEquals("Title", c.getString(c.getColumnIndex("note_title")));
        assertEquals(2, resolver.query(uri("a@x/notes"), null, null, null, null).getCount());
        // The files path selects notes by fileId within the account. file-1 belongs to a@x, while
        // file-2 was stored under b@x and is not found here.
        c = notes("a@x/files/file-1");
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("Body", c.getString(1));
        assertEquals(0, notes("a@x/files/file-2").getCount());

        ContentValues changed = new ContentValues();
        changed.put("note", "Changed");
        // Update counts are one note by fileId, both a@x notes by directory, and none when a@x's
        // note id is addressed under b@x. With the extra selection, b@x matches only its own
        // "Other body" note, because a@x's notes stay out of scope even though their body is now
        // "Changed".
        assertEquals(1, resolver.update(uri("a@x/files/file-1"), changed, null, null));
        assertEquals(2, resolver.update(uri("a@x/notes"), changed, null, null));
        assertEquals(0, resolver.update(uri("b@x/notes/" + first.getLastPathSegment()), changed, null, null));
        String either = "note = ? OR note = ?";
        assertEquals(1, resolver.update(uri("b@x/notes"), changed, either, new String[] { "Other body", "Changed" }));
        // The selection is combined with the account and fileId scope: b@x has no file-1 row, so
        // nothing is removed.
        assertEquals(0, resolver.delete(uri("b@x/files/file-1"), either, new String[] { "-", "Changed" }));

        // Deletes drain the data in steps: a@x's file-1 note by fileId, then the null-values note
        // by its item URI, then b@x's only note. That leaves a@x with no notes.
        assertEquals(0, resolver.delete(uri("b@x/files/file-1"), null, null));
        assertEquals(1, resolver.delete(uri("a@x/files/file-1"), null, null));
        assertEquals(1, resolver.delete(plain, null, null));
        assertEquals(1, resolver.delete(uri("b@x/notes"), null, null));
        assertEquals(0, notes("a@x/notes").getCount());
    }

    @Test
    public void markingOneNoteDeletedDoesNotNotifyObserversWhileOtherChangesDo() {
        Uri note = insertNote("a@x", "T", "N", 0, null);
        ContentValues deleted = new ContentValues();
        deleted.put("deleted", 1);
        ContentValues text = new ContentValues();
        text.put("note", "M");

        // Counts the notifications recorded by the Robolectric shadow resolver. Setting only the
        // deleted flag on a single-note URI sends none, and a text change on the same URI sends
        // one. The same flag set on the directory URI also sends one, so the exemption covers only
        // the single-note case.
        int before = shadowOf(resolver).getNotifiedUris().size();
        assertEquals(1, resolver.update(note, deleted, null, null));
        assertEquals(before, shadowOf(resolver).getNotifiedUris().size());
        resolver.update(note, text, null, null);
        assertEquals(before + 1, shadowOf(resolver).getNotifiedUris().size());
        resolver.update(uri("a@x/notes"), deleted, null, null);
        assertEquals(before + 2, shadowOf(resolver).getNotifiedUris().size());
    }

    @Test
    public void categoriesAreListedWithCountsMergedByTitleAndSharedWhenTheyHaveNoAccount() {
        ContentValues[] rows = new ContentValues[3];
        // Three categories with explicit ids: two titled "Work" under a@x, and one with no
        // account.
        String[][] data = { { "10", "Work", "a@x" }, { "11", "Work", "a@x" }, { "12", "Shared", null } };
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new ContentValues();
            rows[i].put("_id", Integer.parseInt(data[i][0]));
            rows[i].put("title", data[i][1]);
            rows[i].put("account", data[i][2]);
            rows[i].put("color", 0xFF33B5E5);
        }
        assertEquals(3, resolver.bulkInsert(uri("a@x/categories"), rows));
        ContentValues own = new ContentValues();
        own.put("_id", 13);
        own.put("title", "Home");
        own.put("account", "b@x");
        // The returned URI ends in the explicit id given in the values.
        assertEquals("13", resolver.insert(uri("b@x/categories"), own).getLastPathSegment());
        insertNote("a@x", "", "one", 10, null);
        insertNote("a@x", "", "two", 11, null);

        // a@x sees two rows. Ids 10 and 11 merge into one "Work" row whose _count of 2 sums the
        // notes in both, and the second row is the account-less "Shared". b@x sees its own "Home"
        // plus "Shared".
        Cursor c = resolver.query(uri("a@x/categories"), null, null, null, null);
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals("Work", c.getString(c.getColumnIndex("title")));
        assertEquals(2, c.getInt(c.getColumnIndex("_count")));
        c.moveToNext();
        assertEquals("Shared", c.getString(c.getColumnIndex("title")));
        assertEquals(2, resolver.query(uri("b@x/categories"), null, null, null, null).getCount());

        ContentValues renamed = new ContentValues();
        renamed.put("title", "Office");
        // Category updates and deletes by id succeed even under another account's path, as when
        // b@x renames a@x's category 10. After the rename, 10 and 11 no longer share a title, so
        // a@x again lists two rows: "Office" first, then "Work", with "Shared" gone after its
        // delete.
        assertEquals(1, resolver.update(uri("b@x/categories/10"), renamed, null, null));
        assertEquals(1, resolver.delete(uri("a@x/categories/12"), null, null));
        c = resolver.query(uri("a@x/categories"), null, null, null, null);
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals("Office", c.getString(c.getColumnIndex("title")));
    }

    @Test
    public void imagesAreInsertedQueriedAndUpdatedByFileName() {
        // The same ContentValues is reused for both inserts; only the account and file name
        // change, so both rows have modified 5.
        ContentValues image = new ContentValues();
        image.put("account", "a@x");
        image.put("file_name", "1_.jpg");
        image.put("modified", 5L);
        resolver.insert(uri("a@x/images"), image);
        image.put("account", "b@x");
        image.put("file_name", "2_.jpg");
        resolver.insert(uri("b@x/images"), image);

        ContentValues deleted = new ContentValues();
        deleted.put("is_deleted", true);
        // The last path segment of an image URI is its file name, the images table's key. A
        // boolean true is stored and read back as 1.
        assertEquals(1, resolver.update(uri("a@x/images/1_.jpg"), deleted, null, null));

        Cursor c = resolver.query(uri("a@x/images"), new String[] { "file_name", "is_deleted" }, null, null, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("1_.jpg", c.getString(0));
        assertEquals(1, c.getInt(1));
        // b@x's image is left out of a@x's listing whichever projection is used.
        assertEquals(1, resolver.query(uri("a@x/images"), null, null, null, null).getCount());
    }

    @Test
    public void typesAndTheTextStreamOfANote() throws Exception {
        Uri note = insertNote("a@x", "Shopping", "Milk", 0, null);
        // Directory and item URIs report the list and single-note MIME types defined in
        // NotePad.Notes.
        assertEquals(NotePad.Notes.CONTENT_TYPE, resolver.getType(uri("a@x/notes")));
        assertEquals(NotePad.Notes.CONTENT_ITEM_TYPE, resolver.getType(note));

        // Asking for any text type yields a stream of the title, an empty line, then the body,
        // read here as UTF-8.
        AssetFileDescriptor fd = resolver.openTypedAssetFileDescriptor(note, "text/*", null);
        BufferedReader reader = new BufferedReader(new InputStreamReader(fd.createInputStream(), "UTF-8"));
        assertEquals("Shopping", reader.readLine());
        assertEquals("", reader.readLine());
        assertEquals("Milk", reader.readLine());
        reader.close();
    }

    @Test
    public void unknownUrisAndSingleCategoryQueriesAreRefused() {
        // Queries on an unknown collection, or on a single category by id, throw
        // IllegalArgumentException. So do deleting from the image directory and inserting into a
        // single-note URI.
        Uri[] refused = { uri("a@x/unknown"), uri("a@x/categories/3") };
        for (Uri u : refused) {
            try {
                resolver.query(u, null, null, null, null);
                fail(u.toString());
            } catch (IllegalArgumentException expected) {
            }
        }
        try {
            resolver.delete(uri("a@x/images"), null, null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            resolver.insert(uri("a@x/notes/1"), new ContentValues());
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void aVersion25DatabaseGainsNoteTitleAndKeepsItsNotes() {
        // Within this test, the database file is written directly before any provider call, using
        // the older schema without note_title and stamped version 25. The first query therefore
        // makes the provider's helper run its upgrade.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("note_pad.db"), null);
        old.execSQL("CREATE TABLE notes (_id INTEGER PRIMARY KEY,note TEXT,created INTEGER,modified INTEGER,"
                + "fileId TEXT,account TEXT,deleted BOOL DEFAULT FALSE, image_file TEXT, category INTEGER);");
        old.execSQL("CREATE TABLE images (file_name TEXT PRIMARY KEY,account TEXT,file_id TEXT,modified INTEGER, "
                + "is_deleted BOOL DEFAULT FALSE );");
        old.execSQL("CREATE TABLE categories (_id INTEGER PRIMARY KEY,title TEXT,account TEXT,color INTEGER, "
                + "modified INTEGER, position INTEGER);");
        ContentValues values = new ContentValues();
        values.put("note", "kept");
        values.put("account", "a@x");
        values.put("deleted", 0);
        old.insert("notes", null, values);
        old.setVersion(25);
        old.close();

        // After the upgrade the stored note survives, and note_title exists holding an empty
        // string rather than null.
        Cursor c = notes("a@x/notes");
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("kept", c.getString(1));
        assertEquals("", c.getString(2));
        assertFalse(c.isNull(2));
        assertTrue(c.getColumnIndex("note_title") >= 0);
    }
}
