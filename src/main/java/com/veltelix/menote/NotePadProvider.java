/*
 * Stores notes, note categories and image records for each account in one SQLite database and
 * serves them through content URIs whose first path segment names the account. A static UriMatcher
 * turns each URI into a route code. Then query, insert, update, delete and bulkInsert switch on
 * that code to choose a table and build a WHERE clause, which for note routes starts with the
 * account filter, and they notify observers of the URI. A single note can also be read as a
 * plain-text stream: openTypedAssetFile checks getStreamTypes, queries the note, and hands the
 * cursor to writeDataToPipe through a pipe. The nested helper creates the three tables and
 * upgrades older schemas.
 */
package com.veltelix.menote;

import android.content.ClipDescription;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * Implements PipeDataWriter over a Cursor so that openPipeHelper can call writeDataToPipe back
 * with the note row already on its first record.
 */
public class NotePadProvider extends ContentProvider implements ContentProvider.PipeDataWriter<Cursor>, Const {
    private static final String TAG = "NotePadProvider";
    private static final String DATABASE_NAME = "note_pad.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases; onUpgrade
     * only acts on versions up to 25.
     */
    private static final int DATABASE_VERSION = 26;
    /**
     * Maps each column name a caller may request to itself. SQLiteQueryBuilder rejects any
     * projection name not listed here. It is filled in the static block.
     */
    private static HashMap<String, String> sNotesProjectionMap;
    /**
     * Route codes that sUriMatcher returns for the URI patterns registered in the static block.
     */
    private static final int NOTES = 1;
    private static final int NOTE_ID = 2;
    private static final int FILE_ID = 3;
    private static final int CATEGORIES = 6;
    private static final int CATEGORY_ID = 7;
    private static final int IMAGES = 8;
    private static final int IMAGE_ID = 9;
    /**
     * Column positions within READ_NOTE_PROJECTION, read by writeDataToPipe.
     */
    private static final int READ_NOTE_NOTE_INDEX = 0;
    private static final int READ_NOTE_TITLE_INDEX = 1;
    private static final int READ_CATEGORY_TITLE_INDEX = 0;
    private static final int READ_CATEGORY_COLOR_INDEX = 1;
    private static final String[] READ_CATEGORY_PROJECTION = new String[]{"title", "color"};
    private static final String[] READ_NOTE_PROJECTION = new String[]{"note", "note_title"};
    /**
     * Plain text is the only stream type offered. filterMimeTypes returns the matching entries, or
     * null if the filter matches none.
     */
    static ClipDescription NOTE_STREAM_TYPES = new ClipDescription(null, new String[]{"text/plain"});
    private static final UriMatcher sUriMatcher;
    /**
     * Created in onCreate. Each operation asks it for a readable or writable database, which opens
     * or creates the file on first use.
     */
    private DatabaseHelper mOpenHelper;

    public NotePadProvider() {
    }

    /**
     * Only builds the helper. SQLiteOpenHelper opens the database lazily, on the first query or
     * write.
     */
    public boolean onCreate() {
        this.mOpenHelper = new DatabaseHelper(this.getContext());
        return true;
    }

    /**
     * Path segment 0 is always taken as the account and joined into the WHERE clause through
     * appendWhere, so a caller's selection can only narrow rows within that account. For example,
     * path acc1/notes/5 gives notes.account='acc1' AND notes._id='5'.
     */
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String orderBy;
        // By default the newest rows come first. The IMAGES branch replaces this with the caller's
        // raw sortOrder, which may be null.
        if(TextUtils.isEmpty(sortOrder)) {
            orderBy = "created DESC";
        } else {
            orderBy = sortOrder;
        }

        SQLiteDatabase db = this.mOpenHelper.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // Default tables for branches that set none of their own, such as FILE_ID.
        qb.setTables("categories LEFT JOIN notes ON category=categories._id");
        // sqlEscapeString wraps the segment in quotes and doubles inner quotes, so an account o'k
        // becomes 'o''k' instead of ending the literal.
        String customWhere = "notes.account=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(0));
        Cursor c;
        switch(sUriMatcher.match(uri)) {
            case NOTES:
                // Notes are the left table, so notes without a matching category still come back,
                // with null category columns.
                qb.setTables("(notes LEFT JOIN categories ON category=categories._id) ");
                qb.setProjectionMap(sNotesProjectionMap);
                // Walks the projection without using it.
                if(projection != null) for(String column : projection) {
                }
                break;
            case NOTE_ID:
                qb.setProjectionMap(sNotesProjectionMap);
                qb.setTables("(notes LEFT JOIN categories ON category=categories._id) ");
                // Segment 2 is the digit-only id matched by #. It is compared as a quoted string,
                // which SQLite converts for the integer _id column.
                customWhere = customWhere + " AND notes._id=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
                break;
            case FILE_ID:
                qb.setProjectionMap(sNotesProjectionMap);
                customWhere = customWhere + "AND fileId = " + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
                break;
            case CATEGORIES:
                // Counts notes per category with COUNT over the left join, so an empty category
                // reports 0. Categories with a null account appear for every account, and grouping
                // by title merges categories that share a title. The caller's projection,
                // selection and sort order are not used on this path.
                c = db.rawQuery("SELECT categories._id, color, title, position, categories.modified,  COUNT(notes._id) as _count FROM categories LEFT JOIN notes ON categories._id=category WHERE (categories.account=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(0)) + ") OR categories.account ISNULL GROUP BY categories.title ORDER BY categories._id ASC", null);
                c.setNotificationUri(this.getContext().getContentResolver(), uri);
                return c;
            // Queries reject CATEGORY_ID and any unmatched URI, although delete and update accept
            // CATEGORY_ID.
            case CATEGORY_ID:
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
            case IMAGES:
                // Images are filtered on images.account alone. Because the projection map still
                // applies, image columns must be requested under names in the map, such as
                // images.file_id or file_name.
                qb.setTables("images");
                qb.setProjectionMap(sNotesProjectionMap);
                customWhere = "images.account=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(0));
                orderBy = sortOrder;
        }

        // The map holds the columns of every table, so a null projection, all columns, skips it.
        if(projection == null) qb.setProjectionMap(null);
        qb.appendWhere(customWhere);
        // The builder places the appended account filter first and adds the caller's selection
        // after it, in parentheses, with AND.
        c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);
        // Observers registered on this URI are told to query again when insert, update, delete or
        // bulkInsert calls notifyChange for it.
        c.setNotificationUri(this.getContext().getContentResolver(), uri);
        return c;
    }

    /**
     * Only the notes collection and single-note URIs have a MIME type. Category, image and file
     * URIs throw here.
     */
    public String getType(Uri uri) {
        switch(sUriMatcher.match(uri)) {
            case NOTES:
                return "vnd.com.veltelix.cursor.dir/vnd.com.veltelix.note";
            case NOTE_ID:
                return "vnd.com.veltelix.cursor.item/vnd.com.veltelix.note";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    public String[] getStreamTypes(Uri uri, String mimeTypeFilter) {
        switch(sUriMatcher.match(uri)) {
            case NOTES:
                return null;
            case NOTE_ID:
                return NOTE_STREAM_TYPES.filterMimeTypes(mimeTypeFilter);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /**
     * The query runs on the calling thread. The cursor, already on its first row, goes to
     * openPipeHelper, which runs writeDataToPipe on a background thread and returns the read end
     * of the pipe. A length of -1 marks the stream's length as unknown.
     */
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        String[] mimeTypes = this.getStreamTypes(uri, mimeTypeFilter);
        AssetFileDescriptor descriptor = null;
        if(mimeTypes != null) {
            // Uses the same account-scoped query as other callers, so a note id under a different
            // account finds no row and ends in FileNotFoundException.
            Cursor c = this.query(uri, READ_NOTE_PROJECTION, null, null, null);
            if(c == null || !c.moveToFirst()) {
                if(c != null) {
                    c.close();
                }

                throw new FileNotFoundException("Unable to query " + uri);
            }

            // From here the cursor belongs to writeDataToPipe, which closes it, so it must not be
            // closed here.
            descriptor = new AssetFileDescriptor(this.openPipeHelper(uri, mimeTypes[0], opts, c, this), 0L, -1L);
        } else {
            // When no stream type matches, the superclass decides from the filter and getType.
            descriptor = super.openTypedAssetFile(uri, mimeTypeFilter, opts);
        }

        return descriptor;
    }

    /**
     * Writes the note's title, a blank line, then the note as UTF-8 text. Closing fout ends the stream,
     * and readers wait for that.
     */
    public void writeDataToPipe(ParcelFileDescriptor output, Uri uri, String mimeType, Bundle opts, Cursor c) {
        FileOutputStream fout = new FileOutputStream(output.getFileDescriptor());
        PrintWriter pw = null;

        try {
            pw = new PrintWriter(new OutputStreamWriter(fout, "UTF-8"));
            // Index 1 of READ_NOTE_PROJECTION is note_title and index 0 is note, so the title is
            // written before the body.
            pw.println(c.getString(READ_NOTE_TITLE_INDEX));
            pw.println("");
            pw.println(c.getString(READ_NOTE_NOTE_INDEX));
        } catch (UnsupportedEncodingException e) {
            // Android always supports UTF-8, so this branch is not expected to run. The pipe is
            // still closed in finally.
            Log.w(TAG, "Ooops", e);
        } finally {
            // Runs whether or not writing succeeded. Buffered text is flushed before fout closes,
            // because closing fout alone would drop what the PrintWriter still holds.
            c.close();
            if(pw != null) {
                pw.flush();
            }

            try {
                fout.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Accepts only the notes, categories and images collection URIs. Unlike insert, it adds no
     * defaults and no account column; each ContentValues is written as given.
     */
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int numInserted = 0;
        int inserted = 0;
        String table;
        switch(sUriMatcher.match(uri)) {
            case NOTES:
                table = "notes";
                break;
            case CATEGORIES:
                table = "categories";
                break;
            case IMAGES:
                table = "images";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        SQLiteDatabase sqlDB = this.mOpenHelper.getWritableDatabase();
        // Every insert below joins this transaction. endTransaction commits only if
        // setTransactionSuccessful was reached, so the rows that went in commit together.
        sqlDB.beginTransaction();

        // Rows that fail to insert are skipped; the rest still go in.
        for(ContentValues cv : values) {
            try {
                sqlDB.insertOrThrow(table, null, cv);
                inserted++;
            } catch (Exception e) {
            }
        }

        try {
            sqlDB.setTransactionSuccessful();
            // The count is the number of rows that went in, or 0 if the commit step throws. A null
            // array throws before this point.
            numInserted = inserted;
        } catch (Exception e) {
            return numInserted;
        } finally {
            // Observers get a single notification for the collection URI, not one per row, and it
            // is sent before endTransaction.
            this.getContext().getContentResolver().notifyChange(uri, null, false);
            sqlDB.endTransaction();
        }

        return numInserted;
    }

    /**
     * Copies initialValues so that the defaults added below don't change the caller's object.
     */
    public Uri insert(Uri uri, ContentValues initialValues) {
        SQLiteDatabase db = this.mOpenHelper.getWritableDatabase();
        ContentValues values;
        if(initialValues != null) {
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }

        switch(sUriMatcher.match(uri)) {
            case NOTES: {
                // One timestamp serves for both created and modified, so a new note shows them
                // equal unless the caller set either one.
                Long now = System.currentTimeMillis();
                if(!values.containsKey("created")) {
                    values.put("created", now);
                }

                if(!values.containsKey("modified")) {
                    values.put("modified", now);
                }

                if(!values.containsKey("note")) {
                    values.put("note", "");
                }

                if(!values.containsKey("note_title")) {
                    values.put("note_title", "");
                }

                // Category 0 is used when none is given. The left join in query then returns null
                // category columns unless a category row with _id 0 exists.
                if(!values.containsKey("category")) {
                    values.put("category", 0);
                }

                if(!values.containsKey("deleted")) {
                    values.put("deleted", 0);
                }

                // The account always comes from path segment 0 and overwrites any value the caller
                // put, so the row matches the account filter that query, update and delete use.
                values.put("account", uri.getPathSegments().get(0));
                long rowId = db.insert("notes", "note", values);
                // db.insert returns -1 on failure. A failed note insert breaks out of the switch
                // and reaches the IllegalArgumentException below, while categories and images
                // throw SQLException.
                if(rowId > 0L) {
                    // Appends the row id. For example, path acc1/notes with id 12 gives
                    // acc1/notes/12, which matches NOTE_ID.
                    Uri noteUri = ContentUris.withAppendedId(uri, rowId);
                    this.getContext().getContentResolver().notifyChange(noteUri, null, false);
                    return noteUri;
                }
                break;
            }
            case CATEGORIES: {
                // Categories keep whatever account the caller supplied; nothing is taken from the
                // URI.
                long rowId = db.insert("categories", "title", values);
                if(rowId > 0L) {
                    Uri noteUri = ContentUris.withAppendedId(uri, rowId);
                    this.getContext().getContentResolver().notifyChange(noteUri, null, false);
                    // Categories and images notify the collection URI as well as the new item URI,
                    // while a note insert notifies only the item URI.
                    this.getContext().getContentResolver().notifyChange(uri, null, false);
                    return noteUri;
                }
                throw new SQLException("Failed to insert row into " + uri);
            }
            case IMAGES: {
                // Because file_name is a text primary key, the id returned here is SQLite's
                // internal rowid.
                long rowId = db.insert("images", "file_name", values);
                if(rowId > 0L) {
                    Uri noteUri = ContentUris.withAppendedId(uri, rowId);
                    this.getContext().getContentResolver().notifyChange(noteUri, null, false);
                    this.getContext().getContentResolver().notifyChange(uri, null, false);
                    return noteUri;
                }
                throw new SQLException("Failed to insert row into " + uri);
            }
            default:
                break;
        }

        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    /**
     * Builds the WHERE clause from the URI. Note routes filter on the account. Category and image
     * item routes drop the account filter and keep only their key. The IMAGES collection is
     * rejected.
     */
    public int delete(Uri uri, String where, String[] whereArgs) {
        SQLiteDatabase db = this.mOpenHelper.getWritableDatabase();
        String table = "notes";
        String finalWhere = "account = " + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(0));
        switch(sUriMatcher.match(uri)) {
            case NOTES:
                break;
            case NOTE_ID:
                finalWhere = finalWhere + " AND " + "_id" + " = " + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
                break;
            case FILE_ID:
                finalWhere = finalWhere + " AND " + "fileId" + " = " + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
                break;
            case CATEGORIES:
                table = "categories";
                break;
            case CATEGORY_ID:
                table = "categories";
                // The category id alone selects the row, with no account condition.
                finalWhere = "_id = " + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
                break;
            case IMAGES:
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
            case IMAGE_ID:
                table = "images";
                // Segment 2 of an images item URI is the file name. It is matched by *, so it may
                // be any single segment.
                finalWhere = "file_name = " + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
        }

        // The caller's clause is joined with AND, in parentheses so that its OR stays within the
        // URI's rows. whereArgs bind only the placeholders inside that clause.
        if(where != null) {
            finalWhere = finalWhere + " AND (" + where + ")";
        }

        // Returns the number of rows removed. With a null where clause and a NOTES URI, that is
        // every note of the account.
        int count = db.delete(table, finalWhere, whereArgs);
        this.getContext().getContentResolver().notifyChange(uri, null, false);
        return count;
    }

    /**
     * Routes and builds the WHERE clause the same way delete does, including how the caller's
     * where clause is appended.
     */
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        SQLiteDatabase db = this.mOpenHelper.getWritableDatabase();
        String table = "notes";
        String finalWhere = "account = " + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(0));
        boolean shouldNotifyObservers = true;
        switch(sUriMatcher.match(uri)) {
            case NOTES:
                break;
            case NOTE_ID:
                finalWhere = finalWhere + " AND " + "_id" + " = " + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
                // A single-note update that sets deleted skips notifyChange. Every other update
                // notifies observers of the URI.
                shouldNotifyObservers = !values.containsKey("deleted");
                break;
            case FILE_ID:
                finalWhere = finalWhere + " AND " + "fileId" + " = " + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
                break;
            case CATEGORIES:
                table = "categories";
                break;
            case CATEGORY_ID:
                table = "categories";
                finalWhere = "_id = " + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
                break;
            case IMAGES:
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
            case IMAGE_ID:
                table = "images";
                finalWhere = "file_name = " + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
        }

        if(where != null) {
            finalWhere = finalWhere + " AND (" + where + ")";
        }

        // Returns the number of rows changed. For a NOTE_ID URI, values must be non-null, since
        // containsKey is called on it above.
        int count = db.update(table, values, finalWhere, whereArgs);
        if(shouldNotifyObservers) {
            this.getContext().getContentResolver().notifyChange(uri, null, false);
        }

        return count;
    }

    /**
     * Package-private access to the helper built in onCreate. It returns null before onCreate
     * runs.
     */
    DatabaseHelper getOpenHelperForTest() {
        return this.mOpenHelper;
    }

    static {
        // With NO_MATCH, unknown URIs return -1, and every switch in this class answers that with
        // IllegalArgumentException.
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // * matches any one segment and is used here for the account. # matches digits only, so
        // notes/abc matches no route, while images/abc.png matches IMAGE_ID.
        sUriMatcher.addURI("com.veltelix.provider.NotePad", "*/notes", NOTES);
        sUriMatcher.addURI("com.veltelix.provider.NotePad", "*/notes/#", NOTE_ID);
        sUriMatcher.addURI("com.veltelix.provider.NotePad", "*/files/*", FILE_ID);
        sUriMatcher.addURI("com.veltelix.provider.NotePad", "*/categories", CATEGORIES);
        sUriMatcher.addURI("com.veltelix.provider.NotePad", "*/categories/#", CATEGORY_ID);
        sUriMatcher.addURI("com.veltelix.provider.NotePad", "*/images", IMAGES);
        sUriMatcher.addURI("com.veltelix.provider.NotePad", "*/images/*", IMAGE_ID);
        // Keys and values are identical, so names pass through unchanged and the map only limits
        // which names are allowed. Table-qualified keys such as notes._id avoid ambiguity where
        // both joined tables have _id, modified or account columns.
        sNotesProjectionMap = new HashMap<>();
        sNotesProjectionMap.put("notes._id", "notes._id");
        sNotesProjectionMap.put("note", "note");
        sNotesProjectionMap.put("note_title", "note_title");
        sNotesProjectionMap.put("created", "created");
        sNotesProjectionMap.put("notes.modified", "notes.modified");
        sNotesProjectionMap.put("notes.account", "notes.account");
        sNotesProjectionMap.put("notes.fileId", "notes.fileId");
        sNotesProjectionMap.put("notes.deleted", "notes.deleted");
        sNotesProjectionMap.put("category", "category");
        sNotesProjectionMap.put("image_file", "image_file");
        sNotesProjectionMap.put("color", "color");
        sNotesProjectionMap.put("title", "title");
        sNotesProjectionMap.put("categories.modified", "categories.modified");
        sNotesProjectionMap.put("images.modified", "images.modified");
        sNotesProjectionMap.put("images.file_id", "images.file_id");
        sNotesProjectionMap.put("file_name", "file_name");
        sNotesProjectionMap.put("is_deleted", "is_deleted");
    }

    /**
     * Opens note_pad.db at DATABASE_VERSION. SQLiteOpenHelper calls onCreate for a new file and
     * onUpgrade when the stored version is lower.
     */
    static class DatabaseHelper extends SQLiteOpenHelper {
        private Context mContext;

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            this.mContext = context;
        }

        public void onCreate(SQLiteDatabase db) {
            // New databases get the current schema, note_title included, so the column added in
            // onUpgrade is only needed for older files.
            db.execSQL("CREATE TABLE notes (_id INTEGER PRIMARY KEY,note TEXT,note_title TEXT,created INTEGER,modified INTEGER,fileId TEXT,account TEXT,deleted BOOL DEFAULT FALSE, image_file TEXT, category INTEGER);");
            // file_name is the primary key, and it is what IMAGE_ID URIs address in update and
            // delete.
            db.execSQL("CREATE TABLE images (" + "file_name" + " TEXT PRIMARY KEY," + "account" + " TEXT," + "file_id" + " TEXT," + "modified" + " INTEGER, " + "is_deleted" + " BOOL DEFAULT FALSE );");
            db.execSQL("CREATE TABLE categories (_id INTEGER PRIMARY KEY,title TEXT,account TEXT,color INTEGER, modified INTEGER, position INTEGER);");
        }

        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w("NotePadProvider", "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
            // Databases at version 25 or lower get note_title with an empty default. Existing rows
            // keep their data, and newer versions are left as they are.
            if(oldVersion <= 25) {
                db.execSQL("ALTER TABLE notes ADD COLUMN note_title TEXT DEFAULT \'\'");
            }

        }
    }
}
