/*
 * Drives the help, feedback and about screens through MainActivity and checks what each shows or
 * sends. Screens are reached either by drawer row or by options-menu item. A feedback send is
 * checked by reading the request back through Fixtures.sent. Work that finishes later is awaited
 * with Host.runUntil, either on the latest toast or on the front activity.
 */
package com.cytezo.engshala;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpFeedbackAboutTest {

    @Test
    public void helpShowsTheDownloadedHelpText() throws Exception {
        MainActivity main = Fixtures.firstRun();
        // Drawer row 6 is the help row, the same index MainScreenTest maps to Help_Fragment.
        Fixtures.drawerRow(main, 6);
        String help = ((TextView) Fixtures.screen(main, "Help_Fragment").findViewById(R.id.helpText)).getText().toString();
        assertTrue(help, help.startsWith("How to use EngShala"));
        assertTrue(help, help.contains("Search: type English, Roman Hindi or Devanagari."));
    }

    @Test
    public void feedbackIsSentAndTheRatingBarOpensTheStorePage() throws Exception {
        Fixtures.syncedItems();
        MainActivity main = Fixtures.main();
        Fixtures.drawerRow(main, 7);
        View feedback = Fixtures.screen(main, "Feedback_Fragment");

        ((EditText) feedback.findViewById(R.id.feedBack_EditView)).setText("Please add more idioms.");
        feedback.findViewById(R.id.feedBack_bt).performClick();
        // The send finishes after the click returns, so the test runs until the success toast
        // appears; feedback.json is read only after that point.
        Host.runUntil(() -> "Your feedBack submitted successfully.".equals(ShadowToast.getTextOfLatestToast()), 10000);
        JSONObject sent = Fixtures.sent("feedback.json").getJSONObject(0);
        assertEquals("Please add more idioms.", sent.getString("Feedback"));
        assertEquals(Host.DEVICE_ID, sent.getString("DeviceID"));
        // A successful send leaves the text field disabled.
        assertFalse(feedback.findViewById(R.id.feedBack_EditView).isEnabled());

        ((RatingBar) feedback.findViewById(R.id.ratingbar)).setRating(5);
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.cytezo.engshala", store.getDataString());
    }

    @Test
    public void feedbackRefusesAnEmptyText() throws Exception {
        Fixtures.syncedItems();
        MainActivity main = Fixtures.main();
        shadowOf(main).clickMenuItem(R.id.action_feedback);
        View feedback = Fixtures.screen(main, "Feedback_Fragment");
        feedback.findViewById(R.id.feedBack_bt).performClick();

        EditText text = (EditText) feedback.findViewById(R.id.feedBack_EditView);
        // Empty text sets an error on the field and keeps the send button enabled, unlike the
        // success path.
        assertEquals("Write Something !", text.getError().toString());
        assertTrue(feedback.findViewById(R.id.feedBack_bt).isEnabled());
    }

    @Test
    public void aboutShowsTheAppNameAndVersion() throws Exception {
        Fixtures.syncedItems();
        MainActivity main = Fixtures.main();
        shadowOf(main).clickMenuItem(R.id.action_about);
        // About is its own activity, so the test waits until it is in front before reading its
        // text.
        Host.runUntil(() -> Host.front() instanceof AboutActivity, 5000);
        assertEquals("EngShala\nVersion 1.0",
                ((TextView) Host.front().findViewById(R.id.aboutText)).getText().toString());
    }
}
