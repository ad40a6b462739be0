/*
 * Sets up a later launch by writing one item straight into the app database before starting. It
 * then checks that the splash screen comes first and lasts at least a second. After that,
 * MainActivity must show its toolbar, an eight-row drawer and a grid holding just that item.
 */
package com.cytezo.engshala;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartLaterRunTest {

    @Test
    public void laterRunWaitsOnSplashThenShowsToolbarDrawerAndTimeline() throws Exception {
        Host.preparePhone();
        SQLiteDatabase db = new EngShalaSQL(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues item = new ContentValues();
        item.put("English", "Break the ice");
        item.put("HindiDevnagri", "बात शुरू करना");
        item.put("IsFavorite", "No");
        item.put("ImageID", "None");
        item.put("ServerID", 7);
        // This row with ServerID 7 is the only item, which is why the grid below expects exactly
        // one child and an adapter count of 1.
        db.insert("ITEMS", null, item);
        db.close();

        long started = System.currentTimeMillis();
        Host.launch();
        // This is checked straight after launch with no wait, so the splash must be the first
        // activity in front.
        assertTrue(Host.front() instanceof SplashActivity);
        Host.runUntil(() -> Host.front() instanceof MainActivity, 10000);
        // The start time is taken before launch, so the 1000 ms covers the whole time from launch
        // to MainActivity.
        assertTrue("the splash screen stays about a second", System.currentTimeMillis() - started >= 1000);

        MainActivity main = (MainActivity) Host.front();
        assertTrue(main.findViewById(R.id.toolbar_actionbar) instanceof Toolbar);
        Host.runUntil(() -> ((RecyclerView) main.findViewById(R.id.drawerList)).getChildCount() == 8, 5000);
        GridView grid = (GridView) main.findViewById(R.id.gridView);
        Host.runUntil(() -> grid.getChildCount() == 1, 5000);
        assertEquals(1, grid.getAdapter().getCount());
    }
}
