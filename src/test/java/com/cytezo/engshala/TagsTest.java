/*
 * Checks the Tags screen reached from the drawer after a first run, and the single-tag screen it
 * opens. tagCards() does the setup for both tests and returns the layout whose children are the
 * tag cards in service order. The tests use the card at index 2 for its help dialog and the card
 * at index 3 to open SingleTagActivity. Both tests then wait for the next activity or dialog to
 * appear before reading it.
 */
package com.cytezo.engshala;

import android.app.DialogFragment;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TagsTest {

    /**
     * The cast means id must name a TextView under root.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The tag cards of the Tags screen opened from drawer row 5, after a first run. */
    private static LinearLayout tagCards() throws Exception {
        MainActivity main = Fixtures.firstRun();
        Fixtures.drawerRow(main, 5);
        // The cast requires showMyTags to be a LinearLayout, and each of its children is a card
        // with a tagText view.
        return (LinearLayout) Fixtures.screen(main, "Tags_Fragment").findViewById(R.id.showMyTags);
    }

    @Test
    public void tagsListTheServiceTagsWithHelpAndOpenTheTag() throws Exception {
        LinearLayout cards = tagCards();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < cards.getChildCount(); i++) {
            names.add(text(cards.getChildAt(i), R.id.tagText));
        }
        assertEquals(Arrays.asList("Greetings", "Conversation", "Travel", "Idioms"), names);

        // tagCards() leaves MainActivity in front, so the activity is fetched from Host rather
        // than passed back.
        MainActivity main = (MainActivity) Host.front();
        cards.getChildAt(2).findViewById(R.id.tagHelpImage).performClick();
        Host.runUntil(() -> main.getFragmentManager().findFragmentByTag("CustomDialog") != null, 5000);
        DialogFragment dialog = (DialogFragment) main.getFragmentManager().findFragmentByTag("CustomDialog");
        View help = dialog.getView();
        // The dialog must span at least 90% of the screen width; on a 1080-pixel display that
        // means 972 pixels or more.
        assertTrue(dialog.getDialog().getWindow().getDecorView().getWidth() >= 0.9 * main.getResources().getDisplayMetrics().widthPixels);
        assertEquals("Travel", text(help, R.id.tagName));
        assertEquals("यात्रा: रास्ता, दाम और सफ़र से जुड़े उपयोगी वाक्य।", text(help, R.id.hindiHelpText));
        assertEquals("Travel: useful phrases about directions, prices and journeys.", text(help, R.id.englishHelpText));

        // Clicking the card itself, not its help image, opens the tag, and the tag name travels in
        // the tagName extra.
        cards.getChildAt(3).performClick();
        Host.runUntil(() -> Host.front() instanceof SingleTagActivity, 5000);
        assertEquals("Idioms", Host.front().getIntent().getStringExtra("tagName"));
    }

    @Test
    public void singleTagShowsItsItemsNewestFirstAndOpensSearch() throws Exception {
        tagCards().getChildAt(3).performClick();
        Host.runUntil(() -> Host.front() instanceof SingleTagActivity, 5000);
        SingleTagActivity single = (SingleTagActivity) Host.front();
        assertEquals("Idioms", single.getSupportActionBar().getTitle());
        GridView grid = (GridView) single.findViewById(R.id.gridView);
        Host.runUntil(() -> grid.getChildCount() > 0, 5000);
        // Five items carry Idioms and are listed newest first, so Time is money sits at 0 and Once
        // in a blue moon at 4.
        assertEquals(5, grid.getAdapter().getCount());
        assertEquals("Time is money", text(grid.getChildAt(0), R.id.englishtext));
        assertEquals("Once in a blue moon", text(grid.getChildAt(4), R.id.englishtext));
        grid.getChildAt(0).findViewById(R.id.favstar).performClick();
        assertEquals("Yes", Fixtures.value("Select IsFavorite from ITEMS where English = 'Time is money'"));
        // The database check above reads the stored flag, while this one reads the star from row 0
        // as the adapter binds it again.
        assertTrue(Fixtures.starOnWhenRebound(grid.getAdapter(), 0));

        // The single-tag toolbar offers search too, and clicking it must bring SearchActivity to
        // the front.
        shadowOf(single).clickMenuItem(R.id.action_search);
        Host.runUntil(() -> Host.front() instanceof SearchActivity, 5000);
    }
}
