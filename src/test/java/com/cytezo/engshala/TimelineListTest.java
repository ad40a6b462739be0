/*
 * Checks the list form of the timeline that MainActivity shows for drawer position 8. Ten items
 * appear on the first page, and the rest load when the scroll view reaches its bottom. Back shows
 * the press-again toast, and a failed pull-to-refresh must stop the spinner. listShown() is the
 * shared setup and returns once Timeline_Fragment is a TimelineFragment.
 */
package com.cytezo.engshala;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The timeline list: drawer positions outside 0-7, paged by the scroll view. */
@RunWith(RobolectricTestRunner.class)
public class TimelineListTest {

    /** The English texts of the list's item rows, top to bottom. */
    private static List<String> englishTexts(LinearLayout list) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Children without an englishtext view are not item rows and are skipped, so they
            // never count toward the page size.
            TextView english = (TextView) list.getChildAt(i).findViewById(R.id.englishtext);
            if (english != null) {
                texts.add(english.getText().toString());
            }
        }
        return texts;
    }

    /** MainActivity after a sync, showing the timeline list. */
    private static MainActivity listShown() throws Exception {
        Fixtures.syncedItems();
        MainActivity main = Fixtures.main();
        main.onNavigationDrawerItemSelected(8);
        Host.runUntil(() -> Fixtures.shown(main, "Timeline_Fragment") instanceof TimelineFragment, 5000);
        return main;
    }

    @Test
    public void listShowsTenItemsThenTheNextPageWhenScrolledToTheEndAndBackAsksToPressAgain() throws Exception {
        MainActivity main = listShown();
        View root = Fixtures.shown(main, "Timeline_Fragment").getView();
        ObservableScrollView scroll = (ObservableScrollView) root.findViewById(R.id.toptoscroll);
        LinearLayout list = (LinearLayout) root.findViewById(R.id.showMyListings);
        List<String> page = englishTexts(list);
        assertEquals(10, page.size());
        assertEquals("Have a safe journey", page.get(0));
        assertEquals("Nice to meet you", page.get(9));

        // Scrolling only reaches further once the list is taller than the viewport. The offset
        // list height minus viewport height puts the viewport at the list's bottom edge.
        Host.runUntil(() -> list.getHeight() > scroll.getHeight(), 5000);
        scroll.scrollTo(0, list.getHeight() - scroll.getHeight());
        // The next page arrives after the scroll, so the test waits for more than 10 rows.
        Host.runUntil(() -> englishTexts(list).size() > 10, 5000);
        List<String> more = englishTexts(list);
        // The 12 rows are every synced item: 10 on the first page and 2 on the next, oldest last.
        assertEquals(12, more.size());
        assertEquals("How are you?", more.get(10));
        assertEquals("Good morning", more.get(11));

        main.onBackPressed(); // the list stands where the timeline does: back asks to press again
        assertEquals("Please press BACK again to exit", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshThatFailsStopsTheSpinnerAndSaysSo() throws Exception {
        MainActivity main = listShown();
        SwipeRefreshLayout layout = (SwipeRefreshLayout) main.findViewById(R.id.timeline_swipe_refresh);
        // The service is made to fail only after the list is shown, so the first load succeeds and
        // only the refresh fails.
        Fixtures.serviceItems("the service is down");
        // Clearing earlier toasts means the wait below can only end on a toast shown after this
        // point.
        ShadowToast.reset();

        Fixtures.pull(layout);
        Host.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        assertEquals("Unable to contact server, please try again later.", ShadowToast.getTextOfLatestToast());
        // The spinner has to be stopped even though the refresh failed.
        assertFalse(layout.isRefreshing());
    }
}
