/*
 * Drives the category manager against the provider's stored data for one account. It covers the
 * list with note counts, editing a category's name and colour, cancelling, adding, deleting and
 * the two-step back. The main looper is settled after each change so saved rows and reloaded lists
 * are in place. Results are checked by reading the categories table back rather than the screen.
 */
package com.veltelix.menote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CategoryManageActivityTest {

    private static final String ACCOUNT = NotesListTest.ACCOUNT;

    private final Application app = RuntimeEnvironment.getApplication();
    private final int[] colors = app.getResources().getIntArray(R.array.category_colors);

    @Before
    public void start() {
        NotesListTest.useAccount(app, ACCOUNT);
        FontFactory.init(app);
    }

    private CategoryManageActivity open(boolean isNew) {
        Intent intent = new Intent(app, CategoryManageActivity.class).putExtra("account_name", ACCOUNT);
        // is_new is added only when true. In that mode the activity opens straight into editing a
        // new category.
        if (isNew)
            intent.putExtra("is_new", true);
        return (CategoryManageActivity) AppStart.launch(intent);
    }

    /** The stored category with the name, as {id, color, position}, or null. */
    private int[] stored(String name) {
        // Reads every category of the account and matches on title, so with duplicate titles the
        // first in cursor order is returned.
        Cursor c = app.getContentResolver().query(NotesListTest.uri(ACCOUNT + "/categories"), null, null, null, null);
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
            if (name.equals(c.getString(c.getColumnIndex("title"))))
                return new int[] { c.getInt(c.getColumnIndex("_id")), c.getInt(c.getColumnIndex("color")),
                        c.getInt(c.getColumnIndex("position")) };
        return null;
    }

    private static void tap(GridView grid, int position) {
        // With no view, performItemClick still reaches the grid's item click listener, passing the
        // position as both position and id.
        grid.performItemClick(null, position, position);
    }

    @Test
    public void categoriesAreListedEditedAddedAndDeleted() {
        int personal = stored("Personal")[0];
        NotesListTest.addNote(app, "T", "N", personal, null, 1000);
        CategoryManageActivity activity = open(false);
        GridView grid = (GridView) activity.findViewById(R.id.gridCategories);
        GridView palette = (GridView) activity.findViewById(R.id.gridColors);
        EditText name = (EditText) activity.findViewById(R.id.categoryName);
        View edit = activity.findViewById(R.id.categoryEdit);
        View ok = activity.findViewById(R.id.ok);
        // The grid shows four categories. Their order is not assumed, so Personal's position is
        // searched for.
        assertEquals(4, grid.getAdapter().getCount());
        int position = -1;
        for (int i = 0; i < 4; i++)
            if (((Category) grid.getAdapter().getItem(i)).getId() == personal)
                position = i;
        assertEquals(1, ((Category) grid.getAdapter().getItem(position)).getCount());
        // The palette has one entry fewer than the colour array. Palette position p stores
        // colors[p + 1], so tapping 4 below saves colors[5], and an untouched new category gets
        // colors[1].
        assertEquals(colors.length - 1, palette.getAdapter().getCount());

        tap(grid, position);
        assertEquals(View.VISIBLE, edit.getVisibility());
        assertEquals("Personal", name.getText().toString());
        AppStart.settle();
        assertTrue(palette.getChildAt(0).getHeight() > 0);
        name.setText("");
        assertFalse(ok.isEnabled());
        name.setText("Family");
        tap(palette, 4);
        ok.performClick();
        AppStart.settle();
        assertEquals(View.GONE, edit.getVisibility());
        assertEquals(colors[5], stored("Family")[1]);
        // Editing keeps the category's id and its stored position 1; only the name and the colour
        // change.
        assertEquals(personal, stored("Family")[0]);
        assertEquals(1, stored("Family")[2]);

        tap(grid, position);
        name.setText("Dropped");
        // Cancel throws away the typed name, so nothing is saved under it.
        activity.findViewById(R.id.cancel).performClick();
        AppStart.settle();
        assertEquals(null, stored("Dropped"));

        // menu_add opens an empty editor. Saved with no colour tapped, the new category gets
        // colors[1] and the stored position 5.
        shadowOf(activity).clickMenuItem(R.id.menu_add);
        assertEquals("", name.getText().toString());
        name.setText("Garden");
        ok.performClick();
        AppStart.settle();
        assertEquals(colors[1], stored("Garden")[1]);
        assertEquals(5, stored("Garden")[2]);

        tap(grid, position);
        shadowOf(activity).clickMenuItem(R.id.menu_delete);
        AppStart.settle();
        assertEquals(null, stored("Family"));
        assertEquals(4, grid.getAdapter().getCount());

        // Back first closes an open editor and keeps the activity running; only a second back,
        // with nothing open, finishes it.
        tap(grid, 0);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(View.GONE, edit.getVisibility());
        assertFalse(activity.isFinishing());
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aNewCategoryFromTheEditorOpensStraightIntoEditingAndClosesAfterOkOrCancel() {
        CategoryManageActivity activity = open(true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.categoryEdit).getVisibility());
        ((EditText) activity.findViewById(R.id.categoryName)).setText("Trips");
        // In is_new mode OK saves and finishes at once, with the same default colour and position
        // that menu_add gives.
        activity.findViewById(R.id.ok).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(colors[1], stored("Trips")[1]);
        assertEquals(5, stored("Trips")[2]);

        activity = open(true);
        activity.findViewById(R.id.cancel).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void defaultCategoriesTakeTheirIdsColorsAndPositions() {
        ContentValues[] values = Category.defaultValues(ACCOUNT, app);
        int[] colorIndex = { 0, 2, 4, 1, 3 };
        // The entry at index 0 has id 0. Every other entry at index i has a common base minus i,
        // so the base is the id at index 1 plus 1.
        int time = values[1].getAsInteger("_id") + 1;
        assertTrue(time >= 1000);
        for (int i = 0; i < values.length; i++) {
            assertEquals(i == 0 ? 0 : time - i, (int) values[i].getAsInteger("_id"));
            // Colours are spread over the palette in the order 0, 2, 4, 1, 3, and positions follow
            // array order.
            assertEquals(colors[colorIndex[i]], (int) values[i].getAsInteger("color"));
            assertEquals(i, (int) values[i].getAsInteger("position"));
            assertEquals(ACCOUNT, values[i].getAsString("account"));
        }
        assertEquals(-1, colors[0]);
    }
}
