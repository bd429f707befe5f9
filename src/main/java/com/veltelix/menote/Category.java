/*
 * Holds one category's name, color, id, note count and modified time. A category built from name
 * and color alone carries ID_UNDEFINED until it is stored, and UNCATEGORIZED is one shared
 * instance with id 0. toJsonObject exports id, name and color only. defaultValues builds five
 * ready-to-insert rows of starting categories for one account.
 */
package com.veltelix.menote;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;

import org.json.JSONException;
import org.json.JSONObject;

public class Category {
    /**
     * CategoryManageActivity compares ids with this value to tell a category not yet stored from a
     * stored one.
     */
    public static final int ID_UNDEFINED = -1;
    public static final String JSON_FIELD_ = "";
    public static final String JSON_FIELD_ID = "id";
    public static final String JSON_FIELD_NAME = "name";
    public static final String JSON_FIELD_COLOR = "color";
    
    private String mName;
    private int mColor;
    private int mId = ID_UNDEFINED;
    private int mCount = 0;
    private long mModified;
    private int mPosition;
    
    /**
     * defaultValues takes only this instance's id, 0; the stored name and color come from
     * resources instead.
     */
    public static final Category UNCATEGORIZED = new Category(0, "Uncategorized", Color.WHITE);
    
    public Category(String name, int color) {
        this.mName = name;
        this.mColor = color;
    }
    public Category(int id, String name, int color) {
        this.mId = id;
        this.mName = name;
        this.mColor = color;
    }
    
    public String getName() {
        return mName;
    }
    public int getColor() {
        return mColor;
    }
    public int getId() {
        return mId;
    }
    public int getCount() {
        return mCount;
    }
    public void setCount(int count) {
        this.mCount = count;
    }
    public void setColor(int color) {
        this.mColor = color;
    }
    public void setName(String name) {
        this.mName = name;
    }
    
    public long getModified() {
        return mModified;
    }
    public void setModified(long modified) {
        this.mModified = modified;
    }
    
    /**
     * A JSONException is only printed, so on failure the object is returned holding whatever
     * fields were put before it. Count and modified time are never written.
     */
    public JSONObject toJsonObject() {
        JSONObject object = new JSONObject();
        try {
            object.put(JSON_FIELD_ID, mId);
            object.put(JSON_FIELD_NAME, mName);
            object.put(JSON_FIELD_COLOR, mColor);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
    
    public static ContentValues[] defaultValues(String accountName, Context context) {
        // Indexes 0 to 4 are read below, so the array needs at least five colors. They are used in
        // the order 0, 2, 4, 1, 3.
        int[] colors = context.getResources().getIntArray(R.array.category_colors);
        
        // The low 32 bits of the current time, cast to int and made positive, seed the ids. If the
        // cast gives -123456789, time is 123456789 and the four ids are 123456788 down to
        // 123456785.
        int time = Math.abs((int) System.currentTimeMillis());
        // The floor keeps time-1 to time-4 at 996 or above, so they stay positive and never clash
        // with id 0. It also covers Math.abs(Integer.MIN_VALUE), which stays negative.
        if (time < 1000) time = 1000;
        
        int i=0;
        Resources r = context.getResources();
        ContentValues[] values = new ContentValues[5];
        ContentValues tempValues;
        
        tempValues = new ContentValues();
        tempValues.put(CategoryColumns._ID , Category.UNCATEGORIZED.getId());
        tempValues.put(CategoryColumns.COLUMN_NAME_NAME , r.getString(R.string.uncategorized));
        tempValues.put(CategoryColumns.COLUMN_NAME_COLOR , colors[0]);
        tempValues.put(CategoryColumns.COLUMN_NAME_ACCOUNT, accountName);
        tempValues.put(CategoryColumns.COLUMN_NAME_MODIFIED , 1);
        tempValues.put(CategoryColumns.COLUMN_NAME_POSITION , i);
        // i is also the position column, so the five rows get positions 0 to 4, matching the array
        // size.
        values[i++]=tempValues;
        
        tempValues = new ContentValues();
        tempValues.put(CategoryColumns._ID , time-1);
        tempValues.put(CategoryColumns.COLUMN_NAME_NAME , r.getString(R.string.category_personal));
        tempValues.put(CategoryColumns.COLUMN_NAME_COLOR , colors[2]);
        tempValues.put(CategoryColumns.COLUMN_NAME_ACCOUNT, accountName);
        tempValues.put(CategoryColumns.COLUMN_NAME_MODIFIED , 1);
        tempValues.put(CategoryColumns.COLUMN_NAME_POSITION , i);
        values[i++]=tempValues;
        
        tempValues = new ContentValues();
        tempValues.put(CategoryColumns._ID , time-2);
        tempValues.put(CategoryColumns.COLUMN_NAME_NAME , r.getString(R.string.category_important));
        tempValues.put(CategoryColumns.COLUMN_NAME_COLOR , colors[4]);
        tempValues.put(CategoryColumns.COLUMN_NAME_ACCOUNT, accountName);
        tempValues.put(CategoryColumns.COLUMN_NAME_MODIFIED , 1);
        tempValues.put(CategoryColumns.COLUMN_NAME_POSITION , i);
        values[i++]=tempValues;

        tempValues = new ContentValues();
        tempValues.put(CategoryColumns._ID , time-3);
        tempValues.put(CategoryColumns.COLUMN_NAME_NAME , r.getString(R.string.category_work_stuff));
        tempValues.put(CategoryColumns.COLUMN_NAME_COLOR , colors[1]);
        tempValues.put(CategoryColumns.COLUMN_NAME_ACCOUNT, accountName);
        tempValues.put(CategoryColumns.COLUMN_NAME_MODIFIED , 1);
        tempValues.put(CategoryColumns.COLUMN_NAME_POSITION , i);
        values[i++]=tempValues;

        tempValues = new ContentValues();
        tempValues.put(CategoryColumns._ID , time-4);
        tempValues.put(CategoryColumns.COLUMN_NAME_NAME , r.getString(R.string.category_mems));
        tempValues.put(CategoryColumns.COLUMN_NAME_COLOR , colors[3]);
        tempValues.put(CategoryColumns.COLUMN_NAME_ACCOUNT, accountName);
        tempValues.put(CategoryColumns.COLUMN_NAME_MODIFIED , 1);
        tempValues.put(CategoryColumns.COLUMN_NAME_POSITION , i);
        values[i++]=tempValues;

        return values;
    }
}
