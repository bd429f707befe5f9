/*
 * Categories flow from the provider through a CursorLoader into CategoriesArrayAdapter. Edits go
 * back through ContentResolver insert, update or delete on URIs that carry the account name, and
 * hideEdit then restarts the loader so the grid reloads. A single Category, mCategoryEdited, is
 * shared by the grid click, the color click, the name watcher and saveCategory, so it must be set
 * before any of them runs. The menu items exist only after onCreateOptionsMenu, which is why new
 * mode opens its editor from there.
 */
package com.veltelix.menote;

import android.app.Activity;
import android.app.LoaderManager.LoaderCallbacks;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

/**
 * Lists an account's categories and edits them in place. With EXTRAS_IS_NEW it opens straight into
 * editing a new category, shows no list, and closes after ok or cancel.
 */
public class CategoryManageActivity extends Activity implements LoaderCallbacks<Cursor>, Const {
    
    public static final String EXTRAS_ACCOUNT_NAME = "account_name";
    public static final String EXTRAS_IS_NEW = "is_new";

    private boolean isNew=false;
    private String mAccountName="";

    private MenuItem mMenuItemAdd;
    private MenuItem mMenuItemDelete;
    private GridView mGridView;
    private GridView mGridViewColors;
    private CategoriesArrayAdapter mAdapter;
    private ColorArrayAdapter mColorArrayAdapter;
    private int mColumnIndexCategoryName;
    private int mColumnIndexCategoryColor;
    private int mColumnIndexCategoryId;
    private int mColumnIndexCategoryCount;
    private int mMaxPosition=0;
    private int mColumnIndexCategoryPosition;
    
    private View mEditLayout;
    private EditTextCustomFont mCategoryNameEditText;
    private int[] mColors;
    private Category mCategoryEdited;
    private View mBtnOk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The launching intent must carry an extras bundle, or getExtras returns null and this
        // line throws.
        mAccountName = getIntent().getExtras().getString(EXTRAS_ACCOUNT_NAME);
        isNew = getIntent().getExtras().getBoolean(EXTRAS_IS_NEW, false);
        
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        setTitle(R.string.manage);
        
        setContentView(R.layout.activity_categoty_manage);
        
        mBtnOk = findViewById(R.id.ok);

        mEditLayout = findViewById(R.id.categoryEdit);
        mCategoryNameEditText = (EditTextCustomFont) findViewById(R.id.categoryName);
        
        mAdapter = new CategoriesArrayAdapter(this, CategoriesArrayAdapter.STYLE_MANAGE);
        mColorArrayAdapter = new ColorArrayAdapter(this);
        
        mGridViewColors = (GridView) findViewById(R.id.gridColors);
        mGridViewColors.setAdapter(mColorArrayAdapter);
        mGridViewColors.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items of the color grid are Integer colors. The click writes straight into
                // mCategoryEdited, which has to be set already.
                int color = (Integer) parent.getItemAtPosition(position);
                mCategoryEdited.setColor(color);
                mColorArrayAdapter.setSelectedColor(color);
            }
        });

        // Edit stuff
        mColors = getResources().getIntArray(R.array.category_colors);
        // the first color is kept for uncategorized and not offered for selection
        for (int i = 1; i < mColors.length; i++) {
            mColorArrayAdapter.add(mColors[i]);
        }
        
        mCategoryNameEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            
            @Override
            public void afterTextChanged(Editable s) {
                // showEdit's setText also fires this watcher, so it writes the same name back. Ok
                // is enabled only while the name is non-empty.
                mCategoryEdited.setName(""+s);
                mBtnOk.setEnabled(mCategoryEdited.getName().length() > 0);
            }
        });
        
        // In new mode no grid is bound, but the loader still runs, so that mMaxPosition is known.
        if (!isNew) {
            mGridView = (GridView) findViewById(R.id.gridCategories);
            mGridView.setAdapter(mAdapter);
            mGridView.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // Edit category
                    mCategoryEdited = (Category) parent.getItemAtPosition(position);
                    showEdit();
                }
            });
        }
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.manage_menu, menu);
        mMenuItemAdd = menu.findItem(R.id.menu_add);
        mMenuItemDelete = menu.findItem(R.id.menu_delete);
        if (isNew) {
            // mColors[1] is the first selectable color, so category_colors needs at least two
            // entries.
            mCategoryEdited = new Category("", mColors[1]);
            showEdit();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            break;
        case R.id.menu_delete:
            // Deletes the edited category by id under the account. The update that follows sends
            // only a new modified time to the account's categories collection URI, with no
            // selection.
            Uri uri = Uri.parse("content://" + CategoryColumns.AUTHORITY + "/" + mAccountName + "/categories/" + mCategoryEdited.getId());
            getContentResolver().delete(uri, null, null);
            ContentValues values = new ContentValues();
            values.put(CategoryColumns.COLUMN_NAME_MODIFIED, System.currentTimeMillis()); // update last modified timestamp
            getContentResolver().update(
                    Uri.parse("content://" + CategoryColumns.AUTHORITY + "/" + mAccountName + "/categories/"),
                    values, null, null);

            hideEdit();
            break;
        case R.id.menu_add:
            mCategoryEdited = new Category("", mColors[1]);
            showEdit();
            break;
        default:
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // With a null projection every column comes back; onLoadFinished needs _id, title, color,
        // _count and position among them.
        Uri uriCount = Uri.parse("content://" + CategoryColumns.AUTHORITY + "/" + mAccountName + "/categories/");
        return new CursorLoader(this, uriCount, null, null, null, CategoryColumns.DEFAULT_SORT_ORDER);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A null or empty result leaves the adapter and mMaxPosition as they were.
        if (cursor == null || cursor.getCount() < 1) return;
        
        cursor.moveToFirst();
        // Clearing before the refill keeps a reload from duplicating rows.
        mAdapter.clear();
        
        mMaxPosition=0;
        
        mColumnIndexCategoryId = cursor.getColumnIndex(CategoryColumns._ID);
        mColumnIndexCategoryName = cursor.getColumnIndex(CategoryColumns.COLUMN_NAME_NAME);
        mColumnIndexCategoryColor = cursor.getColumnIndex(CategoryColumns.COLUMN_NAME_COLOR);
        mColumnIndexCategoryCount = cursor.getColumnIndex(CategoryColumns._COUNT);
        mColumnIndexCategoryPosition = cursor.getColumnIndex(CategoryColumns.COLUMN_NAME_POSITION);
        
        while (!cursor.isAfterLast()) {
            Category category = new Category(cursor.getInt(mColumnIndexCategoryId), cursor.getString(mColumnIndexCategoryName), cursor.getInt(mColumnIndexCategoryColor));
            category.setCount(cursor.getInt(mColumnIndexCategoryCount));
            // The maximum is taken over every row, including id 0. With stored positions 0 to 4 it
            // ends at 4.
            mMaxPosition = Math.max(mMaxPosition, cursor.getInt(mColumnIndexCategoryPosition));
            // The row with id 0 is kept out of the grid, so it can't be edited or deleted here,
            // yet it still counts toward mMaxPosition.
            if (cursor.getInt(mColumnIndexCategoryId)!=0) mAdapter.add(category);
            cursor.moveToNext();
        }
        
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {}

    /**
     * Both buttons end by closing the editor and reloading. In new mode they also call finish
     * first.
     */
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.ok:
            saveCategory();
            if (isNew) {
                finish();
            }
            hideEdit();
            break;
        case R.id.cancel:
            if (isNew) {
                finish();
            }
            hideEdit();
            break;
        default:
        }
    }

    /**
     * Needs onCreateOptionsMenu to have run, since the menu items are used, and needs
     * mCategoryEdited to be non-null.
     */
    private void showEdit() {
        mMenuItemAdd.setVisible(false);
        // Delete is offered only for stored categories. New ones carry ID_UNDEFINED.
        if (mCategoryEdited.getId() > Category.ID_UNDEFINED)
            mMenuItemDelete.setVisible(true);
        mEditLayout.setVisibility(View.VISIBLE);
        mCategoryNameEditText.setText(mCategoryEdited.getName());
        mColorArrayAdapter.setSelectedColor(mCategoryEdited.getColor());
        // Puts the cursor after the last character of the name.
        mCategoryNameEditText.setSelection(("" + mCategoryNameEditText.getText()).length());
        
        mBtnOk.setEnabled(mCategoryEdited.getName().length() > 0);
        
        // An empty name means a new category, because Ok stays disabled for empty names. Only then
        // does the keyboard open by itself.
        if (mCategoryEdited.getName().length() == 0) showKeyboard(mCategoryNameEditText);
    }

    private void hideEdit() {
        mMenuItemAdd.setVisible(true);
        mMenuItemDelete.setVisible(false);
        mEditLayout.setVisibility(View.GONE);
        // The keyboard that showEdit kept shown closes with the editor.
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mCategoryNameEditText.getWindowToken(), 0);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Destroying and re-creating loader 0 forces a fresh query, so the grid shows what was
        // just saved or deleted.
        getLoaderManager().destroyLoader(0);
        getLoaderManager().initLoader(0, null, this);
    }

    private void saveCategory() {
        String name = mCategoryEdited.getName();
        int id = mCategoryEdited.getId();
        int color = mCategoryEdited.getColor();
        // A new category is appended: with mMaxPosition 4 it gets 5. An existing category keeps its
        // stored position.
        ContentValues values = new ContentValues();
        // A new id comes from the current time, cast to int and made positive, as in
        // Category.defaultValues. If the cast gives 987654321, that is the id.
        values.put(CategoryColumns._ID, (id == Category.ID_UNDEFINED) ? Math.abs((int) System.currentTimeMillis()) : id);
        values.put(CategoryColumns.COLUMN_NAME_NAME, name);
        values.put(CategoryColumns.COLUMN_NAME_COLOR, color);
        values.put(CategoryColumns.COLUMN_NAME_MODIFIED, System.currentTimeMillis());
        if (id == Category.ID_UNDEFINED) values.put(CategoryColumns.COLUMN_NAME_POSITION, mMaxPosition + 1);
        values.put(CategoryColumns.COLUMN_NAME_ACCOUNT, mAccountName);
        if (id == Category.ID_UNDEFINED) {
            // New categories are inserted into the account's collection URI. Existing ones are
            // updated on their own id URI.
            Uri uri = Uri.parse("content://" + CategoryColumns.AUTHORITY + "/" + mAccountName + "/categories/");
            getContentResolver().insert(uri, values);
        } else {
            Uri uri = Uri.parse("content://" + CategoryColumns.AUTHORITY + "/" + mAccountName + "/categories/" + id);
            getContentResolver().update(uri, values, null, null);
        }
    }
    
    @Override
    public void finish() {
        if(isNew) super.finish();
        if (mEditLayout.getVisibility() == View.VISIBLE) hideEdit();
        else super.finish();
    }

    private void showKeyboard(View v) {
        // Focus is requested first because showSoftInput acts on the view that holds focus. The
        // window mode then keeps the keyboard up until hideEdit resets it.
        v.requestFocus();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
}
