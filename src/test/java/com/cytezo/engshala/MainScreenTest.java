/*
 * Checks MainActivity's navigation drawer: each row opens its screen, row 1's label counts the
 * starred items, and the back key follows a fixed order. Back first closes an open drawer. From
 * any other screen it returns to the timeline. On the timeline it needs a second press within two
 * seconds to finish the activity. The drawer is opened and closed through its real views, and
 * settle drives each slide to its end by stepping the main looper and the drawer's scroll
 * together.
 */
package com.cytezo.engshala;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: its drawer rows and the back rules. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /** Runs the drawer's slide to its end: a second of frames, each scrolling it as a draw does. */
    private static void settle(DrawerLayout drawer) {
        // 60 frames of 16 ms come to 960 ms; the assertions after each settle rely on that being
        // long enough for the slide to finish.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // computeScroll is what moves the drawer one step; idling the looper alone advances
            // time but leaves the drawer mid-slide.
            drawer.computeScroll();
        }
    }

    @Test
    public void drawerRowsOpenTheirScreensAndRowOneCountsTheStarredItems() throws Exception {
        Fixtures.syncedItems();
        // With two items starred, row 1 must read "My Favorites (2)"; the label is set after
        // launch, hence runUntil.
        Fixtures.exec("Update ITEMS set IsFavorite = 'Yes' where ServerID in (103, 108)");
        MainActivity main = Fixtures.main();
        Host.runUntil(() -> "My Favorites (2)".equals(Fixtures.drawerLabel(main, 1)), 5000);

        // Each row holds the drawer index, the fragment tag (null where the row starts an
        // activity), and the expected class; row 0 comes last so the loop ends back on the
        // timeline.
        Object[][] rows = {{1, "Favorite_Fragment", FavoriteFragment.class}, {2, "Reg_Fragment", RegFragment.class},
                {3, null, AskAnswerActivity.class}, {4, null, NotificationActivity.class},
                {5, "Tags_Fragment", TagsFragment.class}, {6, "Help_Fragment", HelpFragment.class},
                {7, "Feedback_Fragment", FeedbackFragment.class}, {0, "Timeline_Fragment", GridViewFragment.class}};
        for (Object[] row : rows) {
            Fixtures.drawerRow(main, (Integer) row[0]);
            Class<?> screen = (Class<?>) row[2];
            // Rows that start an activity are matched on the front activity; fragment rows are
            // matched on what is shown under their tag.
            Host.runUntil(() -> row[1] == null ? screen.isInstance(Host.front())
                    : screen.isInstance(Fixtures.shown(main, (String) row[1])), 5000);
        }
    }

    @Test
    public void backClosesTheDrawerThenReturnsToTheTimelineThenExitsOnASecondPressWithinTwoSeconds() throws Exception {
        Fixtures.syncedItems();
        MainActivity main = Fixtures.main();
        Looper looper = Looper.getMainLooper();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer);
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar_actionbar);
        // The toggle is found as the toolbar's ImageButton child and clicked to open the drawer.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick(); // the drawer toggle
            }
        }
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        main.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // Closing the drawer does not count as the first of the two exit presses, so no toast has
        // been shown yet.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(Fixtures.shown(main, "Timeline_Fragment") instanceof GridViewFragment);

        Fixtures.drawerRow(main, 6);
        Host.runUntil(() -> Fixtures.shown(main, "Help_Fragment") != null, 5000);
        // Back from the help screen returns to the timeline, again with no exit toast.
        main.onBackPressed();
        Host.runUntil(() -> Fixtures.shown(main, "Timeline_Fragment") instanceof GridViewFragment, 5000);
        assertNull(ShadowToast.getTextOfLatestToast());

        // The first press on the timeline only shows the toast and leaves the activity running.
        main.onBackPressed();
        assertEquals("Please press BACK again to exit", ShadowToast.getTextOfLatestToast());
        // 2100 ms passes the two-second window, so the next press counts as a new first press.
        shadowOf(looper).idleFor(Duration.ofMillis(2100));
        main.onBackPressed();
        assertFalse("a second press after 2 s starts over", main.isFinishing());
        // 1900 ms after that press is still inside the window, so this press finishes the
        // activity.
        shadowOf(looper).idleFor(Duration.ofMillis(1900));
        main.onBackPressed();
        assertTrue("a second press within 2 s exits", main.isFinishing());
    }
}
