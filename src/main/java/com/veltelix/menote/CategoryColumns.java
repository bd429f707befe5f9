/*
 * Names the categories table, its columns, and the content URIs and MIME types of the provider
 * under AUTHORITY. _ID and _COUNT come from BaseColumns. The class only holds constants and cannot
 * be instantiated.
 */
package com.veltelix.menote;

import android.net.Uri;
import android.provider.BaseColumns;

public final class CategoryColumns implements BaseColumns {

    private CategoryColumns() {}

    public static final String AUTHORITY = "com.veltelix.provider.NotePad";

    public static final String DEFAULT_SORT_ORDER = "categories._id ASC";

    /**
     * The category name is stored in a column called title.
     */
    public static final String COLUMN_NAME_NAME = "title";

    public static final String COLUMN_NAME_COLOR = "color";

    public static final String COLUMN_NAME_MODIFIED = "modified";

    public static final String COLUMN_NAME_POSITION = "position";

    public static final String COLUMN_NAME_ACCOUNT = "account";

    public static final String CONTENT_TYPE = "vnd.com.veltelix.cursor.dir/vnd.com.veltelix.category";
    public static final String CONTENT_ITEM_TYPE = "vnd.com.veltelix.cursor.item/vnd.com.veltelix.category";
    public static final String TABLE_NAME = "categories";
    
    private static final String SCHEME = "content://";
    private static final String PATH_CATEGORY_ID = "/categories/";
    private static final String PATH_CATEGORIES = "/categories";
    private static final String PATH_LIVE_FOLDER = "/live_folders/categories";
    
    public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + PATH_CATEGORIES);
    public static final Uri CONTENT_ID_URI_BASE = Uri.parse(SCHEME + AUTHORITY + PATH_CATEGORY_ID);
    public static final Uri CONTENT_ID_URI_PATTERN = Uri.parse(SCHEME + AUTHORITY + PATH_CATEGORY_ID + "/#");

    public static final Uri LIVE_FOLDER_URI = Uri.parse(SCHEME + AUTHORITY + PATH_LIVE_FOLDER);
    
    // Path segments positions
    public static final int CATEGORY_ACCOUNT_PATH_POSITION = 0;
    public static final int CATEGORY_ID_PATH_POSITION = 1;
    public static final int CATEGORY_RECORD_ID_PATH_POSITION = 2;

}
