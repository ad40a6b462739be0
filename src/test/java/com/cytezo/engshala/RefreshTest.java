/*
 * Checks pull-to-refresh on the timeline grid. With nothing new to fetch, a pull shows an
 * up-to-date toast. After an item is appended to items.json, a second pull adds it to ITEMS and
 * shows it as the first grid cell, with no toast.
 */
package com.cytezo.engshala;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.GridView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import standin.Host;
import standin.StandInService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class RefreshTest {

    @Test
    public void pullToRefreshShowsANewItemOrSaysTheTimelineIsUpToDate() throws Exception {
        Fixtures.syncedItems();
        Host.launch();
        Host.runUntil(() -> Host.front() instanceof MainActivity, 10000);
        MainActivity main = (MainActivity) Host.front();
        GridView grid = (GridView) main.findViewById(R.id.gridView);
        // The grid must have laid out its first cells before the first pull.
        Host.runUntil(() -> grid.getChildCount() > 0, 5000);

        pull(main);
        Host.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        assertEquals("Your time line is upto date.", ShadowToast.getTextOfLatestToast());

        // the back office adds an item
        Path items = StandInService.stateDir().resolve("items.json");
        JSONArray all = new JSONArray(new String(Files.readAllBytes(items), StandardCharsets.UTF_8));
        // The new entry is copied from the first item so it carries every key an item has; then
        // ServerID and the texts are replaced.
        JSONObject added = new JSONObject(all.getJSONObject(0).toString());
        added.put("ServerID", 200).put("English", "Better late than never").put("HindiDevnagri", "देर आए दुरुस्त आए");
        Files.write(items, all.put(added).toString().getBytes(StandardCharsets.UTF_8));
        // Reset so the later null check sees only toasts raised by the second pull.
        ShadowToast.reset();

        pull(main);
        Host.runUntil(() -> "Better late than never".equals(firstEnglish(grid)), 10000);
        // The count rises by one to 13, which means the synced set held 12 items.
        assertEquals("13", Fixtures.value("Select count(*) from ITEMS"));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    private static void pull(MainActivity main) throws Exception {
        Fixtures.pull((SwipeRefreshLayout) main.findViewById(R.id.timeline_swipe_refresh));
    }

    private static String firstEnglish(GridView grid) {
        // Returns null while the grid has no cells, so the runUntil check can poll it before any
        // cell exists.
        return grid.getChildCount() == 0 ? null
                : ((TextView) grid.getChildAt(0).findViewById(R.id.englishtext)).getText().toString();
    }
}
