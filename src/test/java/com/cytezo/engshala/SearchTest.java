/*
 * Drives the search screen opened from the main menu and checks that the results grid follows the
 * query as it is typed. openSearch() must run first, because it fills the searchView and grid
 * fields that type() and shown() read. type() sets the query, waits until the visible English
 * texts equal the expected list in order, and then checks that the adapter count matches. An empty
 * expected list therefore means the grid has to empty out completely.
 */
package com.cytezo.engshala;

import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Host;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Both fields stay null until openSearch() runs, and the helpers below dereference them.
     */
    private SearchView searchView;
    private GridView grid;

    private void openSearch() throws Exception {
        MainActivity main = Fixtures.main();
        shadowOf(main).clickMenuItem(R.id.action_search);
        // The menu click brings SearchActivity up asynchronously, so the test waits for it to
        // reach the front before it casts Host.front().
        Host.runUntil(() -> Host.front() instanceof SearchActivity, 10000);
        SearchActivity search = (SearchActivity) Host.front();
        Toolbar toolbar = (Toolbar) search.findViewById(R.id.toolbar_actionbar);
        // The toolbar menu is filled after the activity appears; without this wait findItem
        // returns null and getActionView() throws.
        Host.runUntil(() -> toolbar.getMenu().findItem(R.id.action_search) != null, 5000);
        searchView = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        grid = (GridView) search.findViewById(R.id.gridView);
    }

    /** Types the query as the user does and waits until the grid shows these English texts. */
    private void type(String query, String... english) throws Exception {
        searchView.setQuery(query, false);
        List<String> expected = Arrays.asList(english);
        // Comparing whole lists checks order as well as content, and polling covers a grid that
        // updates after setQuery returns.
        Host.runUntil(() -> shown().equals(expected), 5000);
        // Children cover only laid-out rows, so the adapter count confirms there are no further
        // matches off screen.
        assertEquals(english.length, grid.getAdapter().getCount());
    }

    private List<String> shown() {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            texts.add(((TextView) grid.getChildAt(i).findViewById(R.id.englishtext)).getText().toString());
        }
        return texts;
    }

    @Test
    public void searchShowsMatchesAsTheUserTypes() throws Exception {
        Fixtures.syncedItems();
        openSearch();

        type("how", "How much does this cost?", "How are you?");
        ImageView image = (ImageView) grid.getChildAt(0).findViewById(R.id.memeimage);
        // A drawable created from sc_watermark does not satisfy this check, so it passes only once
        // a different bitmap has been set on the first row's image.
        Host.runUntil(() -> image.getDrawable() instanceof BitmapDrawable
                && shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.sc_watermark, 10000);
        type("how are", "How are you?");
        // With no expected texts, this waits for zero children and then asserts an adapter count
        // of 0.
        type("");
    }

    @Test
    public void searchMatchesEnglishRomanAndDevanagariAndTakesAQuote() throws Exception {
        Fixtures.syncedItems();
        // The doubled quote is SQL escaping, so the stored English holds a single apostrophe for
        // the two quote queries below to match.
        Fixtures.exec("Update ITEMS set English = 'It''s a piece of cake' where ServerID = 108");
        openSearch();

        // Upper-case MORNING must match Good morning, so the search ignores case.
        type("MORNING", "Good morning");
        type("kaise", "How are you?");
        type("यात्रा", "Have a safe journey");
        type("it's", "It's a piece of cake");
        // A query made of one apostrophe still finds the one item that contains it.
        type("'", "It's a piece of cake");
    }
}
