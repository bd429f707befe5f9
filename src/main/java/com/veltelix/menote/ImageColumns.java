/*
 * Contract constants for the images table of the notes provider: content URIs built from scheme,
 * authority and path, MIME types, a default sort order, column names and path positions. Its
 * authority string equals the one in NotePad, so image and note URIs resolve to the same provider
 * and must change together.
 */
package com.veltelix.menote;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Contract class for the images table of the notes content provider.
 */
public final class ImageColumns implements BaseColumns {

    private static final String SCHEME = "content://";

    private ImageColumns(){
        // can't be instantiated
    }

    private static final String PATH_IMAGES = "/images";
    private static final String PATH_IMAGE_ID = "/images/";
    private static final String PATH_LIVE_FOLDER = "/live_folders/images";

    /**
     * Shared by any code that builds or recognizes names with this prefix, so changing the value
     * breaks matching with names already stored.
     */
    public static final String THUMB_PREFICS = "thumb_";

    public static final String AUTHORITY = "com.veltelix.provider.NotePad";
    public static final String TABLE_NAME = "images";

    public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + PATH_IMAGES);

    public static final Uri CONTENT_ID_URI_BASE = Uri.parse(SCHEME + AUTHORITY + PATH_IMAGE_ID);

    public static final Uri CONTENT_ID_URI_PATTERN = Uri.parse(SCHEME + AUTHORITY
            + PATH_IMAGE_ID + "/#");

    public static final String CONTENT_TYPE = "vnd.com.veltelix.cursor.dir/vnd.com.veltelix.image";
    public static final String CONTENT_ITEM_TYPE = "vnd.com.veltelix.cursor.item/vnd.com.veltelix.image";

    /**
     * The images. prefix keeps _id unambiguous in a query that joins another table having its own
     * _id column.
     */
    public static final String DEFAULT_SORT_ORDER = "images._id ASC";

    public static final Uri LIVE_FOLDER_URI = Uri.parse(SCHEME + AUTHORITY
            + PATH_LIVE_FOLDER);

    public static final String COLUMN_NAME_ACCOUNT = "account";

    public static final String COLUMN_NAME_MODIFIED = "modified";

    public static final String COLUMN_NAME_FILE_ID = "file_id";

    public static final String COLUMN_NAME_FILE_NAME = "file_name";

    /**
     * Column names are stored schema; renaming a value here requires the same change in the
     * database tables.
     */
    public static final String COLUMN_NAME_IS_DELETED = "is_deleted";

    public static final int IMAGE_ACCOUNT_PATH_POSITION = 0;
    public static final int IMAGE_ID_PATH_POSITION = 1;
    public static final int IMAGE_RECORD_ID_PATH_POSITION = 2;

}
