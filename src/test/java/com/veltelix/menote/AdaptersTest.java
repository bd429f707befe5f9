/*
 * Checks two list adapters under Robolectric. For NotesArrayAdapter it checks the item ids across
 * add, insert, remove, refreshIdMap and clear. For CategoriesArrayAdapter it checks the row views:
 * the selected mark, the bottom dividers and the reuse of recycled rows. Items are built directly,
 * so no provider or activity takes part.
 */
package com.veltelix.menote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static NoteItem note(int id) {
        // All varying fields are derived from id, so each note differs from the others.
        return new NoteItem(id, "t" + id, "n" + id, null, Category.UNCATEGORIZED, "a@x", id, id);
    }

    private static long[] ids(NotesArrayAdapter adapter) {
        long[] ids = new long[adapter.getCount()];
        for (int i = 0; i < ids.length; i++)
            ids[i] = adapter.getItemId(i);
        return ids;
    }

    @Test
    public void noteIdsStayWithTheirItemsAcrossAddInsertAndRefresh() {
        NotesArrayAdapter adapter = new NotesArrayAdapter(app, null);
        NoteItem a = note(1), b = note(2), c = note(3);
        adapter.add(a);
        adapter.add(b);
        adapter.add(c);
        // Ids start at 0 in the order items are added, so the third item added has id 2.
        assertEquals(2, adapter.getItemId(2));

        // After inserting at position 1 the order is a, note 4, b, c. The expected ids 0 to 3
        // follow this new order, so b and c are renumbered from 1 and 2 to 2 and 3.
        adapter.insert(note(4), 1);
        assertEquals(0, adapter.getItemId(adapter.getPosition(a)));
        assertEquals(1, adapter.getItemId(1));
        assertEquals(2, adapter.getItemId(adapter.getPosition(b)));
        assertEquals(3, adapter.getItemId(adapter.getPosition(c)));

        // Removal renumbers nothing: c, now at position 2, still reports id 3 until refreshIdMap
        // numbers the items by position.
        adapter.remove(b);
        assertEquals(3, adapter.getItemId(adapter.getPosition(c)));
        adapter.refreshIdMap();
        assertEquals(2, adapter.getItemId(adapter.getPosition(c)));

        // After clear, ids restart from 0 for the refilled items.
        adapter.clear();
        adapter.add(a);
        adapter.insert(b, 1);
        assertEquals(1, adapter.getItemId(1));
        assertEquals(0, adapter.getItemId(0));
        assertTrue(adapter.hasStableIds());
    }

    private static View row(CategoriesArrayAdapter adapter, int position, FrameLayout parent) {
        return adapter.getView(position, null, parent);
    }

    @Test
    public void drawerCategoriesMarkTheSelectedRowAndDropTheLastRowsDividers() {
        FrameLayout parent = new FrameLayout(app);
        CategoriesArrayAdapter adapter = new CategoriesArrayAdapter(app);
        for (int id = 1; id <= 5; id++)
            adapter.add(new Category(id, "c" + id, 0xFF33B5E5));
        adapter.setSelectedId(2);
        assertTrue(row(adapter, 1, parent).findViewById(R.id.selectLayout).isSelected());
        assertFalse(row(adapter, 0, parent).findViewById(R.id.selectLayout).isSelected());
        assertEquals("c2", ((TextView) row(adapter, 1, parent).findViewById(R.id.title)).getText());

        // The expected divider visibility depends on the item count at the time of getView. With
        // five items only position 4 hides its bottom divider. With six, positions 4 and 5 both
        // hide it, and position 3 keeps it in both cases.
        assertEquals(View.GONE, row(adapter, 4, parent).findViewById(R.id.dividerBottom).getVisibility());
        assertEquals(View.VISIBLE, row(adapter, 3, parent).findViewById(R.id.dividerBottom).getVisibility());
        adapter.add(new Category(6, "c6", 0xFF33B5E5));
        assertEquals(View.GONE, row(adapter, 4, parent).findViewById(R.id.dividerBottom).getVisibility());
        assertEquals(View.GONE, row(adapter, 5, parent).findViewById(R.id.dividerBottom).getVisibility());
        assertEquals(View.VISIBLE, row(adapter, 3, parent).findViewById(R.id.dividerBottom).getVisibility());

        // A view taken from the selected row and rebound to another position must lose its
        // selected state.
        View recycled = adapter.getView(4, row(adapter, 1, parent), parent);
        assertFalse(recycled.findViewById(R.id.selectLayout).isSelected());
    }
}
