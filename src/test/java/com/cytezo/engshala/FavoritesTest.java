package com.cytezo.engshala;

import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Favourites: drawer row 1 shows the starred items; unstarring counts down. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    private static GridView favourites(MainActivity main) throws Exception {
        Fixtures.drawerRow(main, 1);
        Host.runUntil(() -> Fixtures.shown(main, "Favorite_Fragment") != null, 5000);
        GridView grid = (GridView) Fixtures.shown(main, "Favorite_Fragment").getView().findViewById(R.id.gridView);
        Host.runUntil(() -> grid.getChildCount() == grid.getAdapter().getCount() && grid.getChildCount() > 0, 5000);
        return grid;
    }

    @Test
    public void favouritesShowTheStarredItemsAndUnstarringCountsDown() throws Exception {
        Fixtures.syncedItems();
        Fixtures.exec("Update ITEMS set IsFavorite = 'Yes' where ServerID in (105, 110)",
                "Update ITEMS set ImageID = '' where ServerID = 105"); // an item without an image shows too
        MainActivity main = Fixtures.main();
        GridView grid = favourites(main);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Add fuel to the fire", ((TextView) grid.getChildAt(0).findViewById(R.id.englishtext)).getText().toString());
        assertEquals("How much does this cost?", ((TextView) grid.getChildAt(1).findViewById(R.id.englishtext)).getText().toString());
        assertEquals("My Favorites (2)", Fixtures.drawerLabel(main, 1));

        grid.getChildAt(0).findViewById(R.id.favstar).performClick();
        assertEquals("No", Fixtures.value("Select IsFavorite from ITEMS where ServerID = 110"));
        assertFalse(Fixtures.starOnWhenRebound(grid.getAdapter(), 0));
        Host.runUntil(() -> "My Favorites (1)".equals(Fixtures.drawerLabel(main, 1)), 5000);

        Fixtures.drawerRow(main, 0);
        Host.runUntil(() -> Fixtures.shown(main, "Timeline_Fragment") != null, 5000);
        GridView again = favourites(main);
        assertEquals(1, again.getAdapter().getCount());
        assertEquals("How much does this cost?", ((TextView) again.getChildAt(0).findViewById(R.id.englishtext)).getText().toString());
    }
}
