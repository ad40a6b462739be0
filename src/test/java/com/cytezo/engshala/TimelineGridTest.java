/*
 * Checks the grid that MainActivity's Timeline_Fragment shows after a sync. It covers the rows'
 * texts and tag labels, the item image, the popup dialog with its copy buttons, and the favourite
 * star together with the drawer count. grid() waits for the fragment and for more than one
 * laid-out row before returning. text() turns any hidden view into "(gone)", so the three tag
 * slots can be compared as one joined string.
 */
package com.cytezo.engshala;

import android.app.DialogFragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The timeline grid and its item images. */
@RunWith(RobolectricTestRunner.class)
public class TimelineGridTest {

    private static GridView grid(MainActivity main) throws Exception {
        // The fragment is added after MainActivity opens, so it is looked up again once the wait
        // has passed.
        Host.runUntil(() -> Fixtures.shown(main, "Timeline_Fragment") != null, 5000);
        GridView grid = (GridView) Fixtures.shown(main, "Timeline_Fragment").getView().findViewById(R.id.gridView);
        // The tests read rows 0 and 1, so the wait requires more than one child.
        Host.runUntil(() -> grid.getChildCount() > 1, 5000);
        return grid;
    }

    private static String text(View parent, int id) {
        TextView view = (TextView) parent.findViewById(id);
        // Any visibility other than VISIBLE reads as (gone), INVISIBLE as well as GONE, so an
        // empty tag slot still shows up in the joined string.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "(gone)";
    }

    @Test
    public void gridShowsTheItemsNewestFirstWithTextsAndTagsAndATagOpensItsScreen() throws Exception {
        Fixtures.syncedItems();
        // Item 112 is the one shown at row 0, so the assertions below cover the case with an empty
        // ImageID directly.
        Fixtures.exec("Update ITEMS set ImageID = '' where ServerID = 112"); // an item without an image shows too
        MainActivity main = Fixtures.main();
        GridView grid = grid(main);
        // All 12 synced items are in the adapter, even when only some rows are laid out.
        assertEquals(12, grid.getAdapter().getCount());
        View first = grid.getChildAt(0);
        assertEquals("आपकी यात्रा मंगलमय हो", text(first, R.id.hinditext));
        assertEquals("Have a safe journey", text(first, R.id.englishtext));
        // Two tag labels and a hidden third slot give Greetings Travel (gone).
        assertEquals("Greetings Travel (gone)", text(first, R.id.daily1) + " " + text(first, R.id.daily2) + " " + text(first, R.id.daily3));
        assertEquals("Time is money", text(grid.getChildAt(1), R.id.englishtext));

        // daily2 holds Travel, so tapping it must open SingleTagActivity with that tag name.
        first.findViewById(R.id.daily2).performClick();
        Host.runUntil(() -> Host.front() instanceof SingleTagActivity, 5000);
        assertEquals("Travel", Host.front().getIntent().getStringExtra("tagName"));
    }

    @Test
    public void itemImageIsLoadedThroughImageFetcherFromTheServiceUrl() throws Exception {
        Fixtures.syncedItems();
        MainActivity main = Fixtures.main();
        // Row 0 is item 112, whose ImageID names the image file the service returns.
        ImageView image = (ImageView) grid(main).getChildAt(0).findViewById(R.id.memeimage);
        // The stand-in draws images/112.png (the newest item's ImageID) in one colour, 0xff62d1d9.
        Host.runUntil(() -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(5, 5) == 0xff62d1d9, 10000);
        assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void tapOpensThePopupWithTextsExplanationsTagsAndCopyButtons() throws Exception {
        Fixtures.syncedItems();
        MainActivity main = Fixtures.main();
        // popShowDialog is the view on the row that opens the popup, which is added under the
        // fragment tag abc.
        grid(main).getChildAt(0).findViewById(R.id.popShowDialog).performClick();
        Host.runUntil(() -> main.getFragmentManager().findFragmentByTag("abc") != null, 5000);
        DialogFragment dialog = (DialogFragment) main.getFragmentManager().findFragmentByTag("abc");
        View popup = dialog.getView();
        assertTrue(dialog.getDialog().getWindow().getDecorView().getWidth() >= 0.9 * main.getResources().getDisplayMetrics().widthPixels);
        assertEquals("आपकी यात्रा मंगलमय हो", text(popup, R.id.hindipopup));
        assertEquals("Have a safe journey", text(popup, R.id.englishpop));
        assertEquals("Wishing someone well before they travel.", text(popup, R.id.englishExplanation));
        assertEquals("यात्रा पर जाने वाले को शुभकामना देना।", text(popup, R.id.hindiExplanation));
        assertEquals("Greetings Travel (gone)", text(popup, R.id.tagpopup1) + " " + text(popup, R.id.tagpopup2) + " " + text(popup, R.id.tagpopup3));

        // Two copies in a row check that the clipboard is overwritten each time; only the latest
        // toast is read.
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        popup.findViewById(R.id.engCopy).performClick();
        assertEquals("Have a safe journey", clipboard.getText().toString());
        popup.findViewById(R.id.hindiCopy).performClick();
        assertEquals("आपकी यात्रा मंगलमय हो", clipboard.getText().toString());
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());

        // tagpopup1 holds Greetings, so the popup's tag opens the same SingleTagActivity as the
        // grid's tag does.
        popup.findViewById(R.id.tagpopup1).performClick();
        Host.runUntil(() -> Host.front() instanceof SingleTagActivity, 5000);
        assertEquals("Greetings", Host.front().getIntent().getStringExtra("tagName"));
    }

    @Test
    public void starTogglesTheFavouriteAndTheDrawerCount() throws Exception {
        Fixtures.syncedItems();
        MainActivity main = Fixtures.main();
        GridView grid = grid(main);
        // The same star view is kept across both clicks, so the second click toggles the same item
        // back.
        View star = grid.getChildAt(0).findViewById(R.id.favstar);
        star.performClick();
        // Each click flips IsFavorite for item 112, from No to Yes and then back to No.
        assertEquals("Yes", Fixtures.value("Select IsFavorite from ITEMS where ServerID = 112"));
        assertTrue(Fixtures.starOnWhenRebound(grid.getAdapter(), 0));
        // The drawer label at position 1 shows the favourite count and changes asynchronously,
        // hence the wait, going from 1 back to 0 after the second click.
        Host.runUntil(() -> "My Favorites (1)".equals(Fixtures.drawerLabel(main, 1)), 5000);
        star.performClick();
        assertEquals("No", Fixtures.value("Select IsFavorite from ITEMS where ServerID = 112"));
        assertFalse(Fixtures.starOnWhenRebound(grid.getAdapter(), 0));
        Host.runUntil(() -> "My Favorites (0)".equals(Fixtures.drawerLabel(main, 1)), 5000);
    }
}
