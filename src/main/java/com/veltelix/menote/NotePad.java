/*
 * Contract for the notes table of the content provider: the authority, content URIs, MIME types,
 * default sort, column names, path positions and the JSON keys used for a note's serialized form.
 * The authority matches the one in ImageColumns, so both tables are served under one provider.
 */
package com.veltelix.menote;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Convenience definitions for NotePadProvider
 */
public final class NotePad {

    /*
     * Content provider authority
     */
    public static final String AUTHORITY = "com.veltelix.provider.NotePad";

    // This class cannot be instantiated
    private NotePad() {
    }

    /**
     * Notes table contract
     */
    public static final class Notes implements BaseColumns {

        private static final String SCHEME = "content://";

        // This class cannot be instantiated
        private Notes() {
        }

        private static final String PATH_NOTES = "/notes";
        private static final String PATH_NOTE_ID = "/notes/";
        private static final String PATH_LIVE_FOLDER = "/live_folders/notes";

        public static final String TABLE_NAME = "notes";

        public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + PATH_NOTES);

        public static final Uri CONTENT_ID_URI_BASE = Uri.parse(SCHEME + AUTHORITY + PATH_NOTE_ID);

        public static final Uri CONTENT_ID_URI_PATTERN = Uri.parse(SCHEME + AUTHORITY
                + PATH_NOTE_ID + "/#");

        public static final String CONTENT_TYPE = "vnd.com.veltelix.cursor.dir/vnd.com.veltelix.note";
        public static final String CONTENT_ITEM_TYPE = "vnd.com.veltelix.cursor.item/vnd.com.veltelix.note";

        /**
         * Sorts newest first by the same created column named by COLUMN_NAME_CREATE_DATE; renaming
         * that column requires changing this string too.
         */
        public static final String DEFAULT_SORT_ORDER = "created DESC";

        public static final Uri LIVE_FOLDER_URI = Uri.parse(SCHEME + AUTHORITY
                + PATH_LIVE_FOLDER);

        public static final String COLUMN_NAME_NOTE = "note";

        public static final String COLUMN_NAME_CREATE_DATE = "created";

        public static final String COLUMN_NAME_CATEGORY = "category";

        public static final String COLUMN_NAME_MODIFICATION_DATE = "modified";

        public static final String COLUMN_NAME_IMAGE = "image_file";

        public static final String COLUMN_NAME_NOTE_TITLE = "note_title";

        public static final String COLUMN_NAME_ACCOUNT = "account";

        /**
         * This table spells the column fileId while the images table uses file_id, so the two
         * constants cannot be swapped.
         */
        public static final String COLUMN_NAME_FILE_ID = "fileId";

        /**
         * The stored column is named deleted even though the constant says archived; code must use
         * this constant rather than the literal.
         */
        public static final String COLUMN_NAME_ARCHIVED = "deleted";

        public static final int NOTE_ACCOUNT_PATH_POSITION = 0;
        public static final int NOTE_ID_PATH_POSITION = 1;
        public static final int NOTE_FILE_ID_PATH_POSITION = 2;

        /**
         * The JSON keys differ from the column names for title, modified and image (note_title,
         * modified, image_file versus title, moded, image), so converting between a row and JSON
         * has to map each field explicitly.
         */
        public static final String JSON_TITLE = "title";
        public static final String JSON_TEXT = "note";
        public static final String JSON_CREATED = "created";
        public static final String JSON_CATEGORY = "category";
        public static final String JSON_MODIFIED = "moded";
        public static final String JSON_IMAGE = "image";
    }
}
