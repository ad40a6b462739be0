/*
 * Drives the registration and ask-a-question screens of MainActivity, checking validation, what is
 * sent and stored, and the menu and navigation that follow. A device counts as registered once
 * REGISTRATION holds its device id. registeredMain writes that id directly, while the register
 * tests reach it through the form. tapThenRotate holds back the task a button starts, recreates
 * the activity, and only then runs the task's background part. The rotation tests use it to check
 * that a reply reaching the replaced fragment is still stored and announced.
 */
package com.cytezo.engshala;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterAskTest {

    private static final String QUESTION = "What does 'break the ice' mean?";

    private static EditText field(View screen, int id) {
        return (EditText) screen.findViewById(id);
    }

    /**
     * Fills all three fields and taps once, so a single call validates the three values together.
     */
    private static void register(View reg, String name, String email, String mobile) {
        field(reg, R.id.editText).setText(name);
        field(reg, R.id.editText2).setText(email);
        field(reg, R.id.mobileText).setText(mobile);
        reg.findViewById(R.id.regButton).performClick();
    }

    /** Whether the register button leaves this field without an error for this value. */
    private static boolean accepted(View reg, int id, String value) {
        // The old error is cleared first, so one left from an earlier tap cannot make a valid
        // value look refused.
        field(reg, id).setError(null);
        field(reg, id).setText(value);
        reg.findViewById(R.id.regButton).performClick();
        // No error on this field means it passed, whatever the other fields hold.
        return field(reg, id).getError() == null;
    }

    /**
     * Taps the button while the task it starts is held back, recreates the screen as a rotation
     * does, then lets the task's background part run, so its reply comes to the old fragment.
     */
    private static void tapThenRotate(ActivityController<MainActivity> controller, View button) throws Exception {
        List<Runnable> held = new ArrayList<>();
        // Anything handed to the executor is collected in held instead of running, so the click's
        // task waits.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        button.performClick();
        // The default executor is restored before recreate so the new activity's own tasks run as
        // usual.
        ShadowPausedAsyncTask.overrideExecutor(null);
        controller.recreate();
        // The held tasks run on their own thread, as their background part would, and join waits
        // until they are done.
        Thread background = new Thread(() -> held.forEach(Runnable::run));
        background.start();
        background.join();
    }

    private static MainActivity registeredMain() throws Exception {
        Fixtures.syncedItems();
        // Writing the device id directly makes the app treat the device as registered without
        // using the form.
        Fixtures.exec("Update REGISTRATION set DEVICEID = '" + Host.DEVICE_ID + "'");
        return Fixtures.main();
    }

    @Test
    public void registerSendsTheDetailsStoresTheDeviceIdAndHidesTheMenuItem() throws Exception {
        Fixtures.syncedItems();
        MainActivity main = Fixtures.main();
        // Before registering, the register menu item is visible.
        assertTrue(main.mMenu.findItem(R.id.action_reg).isVisible());
        shadowOf(main).clickMenuItem(R.id.action_reg);
        register(Fixtures.screen(main, "Reg_Fragment"), "Asha", "asha.k@example.co.in", "+919876543210");

        // The stored device id shows that the reply was handled; the request is read from
        // registrations.json only after that.
        Host.runUntil(() -> Host.DEVICE_ID.equals(Fixtures.value("Select DEVICEID from REGISTRATION")), 10000);
        JSONObject sent = Fixtures.sent("registrations.json").getJSONObject(0);
        assertEquals("Asha", sent.getString("Name"));
        assertEquals("asha.k@example.co.in", sent.getString("Email"));
        assertEquals("+919876543210", sent.getString("Mobile"));
        assertEquals(Host.DEVICE_ID, sent.getString("DeviceID"));
        assertEquals("Registration details submitted successfully.", ShadowToast.getTextOfLatestToast());
        assertFalse(main.mMenu.findItem(R.id.action_reg).isVisible());
    }

    @Test
    public void registerChecksNameEmailAndMobile() throws Exception {
        Fixtures.syncedItems();
        MainActivity main = Fixtures.main();
        shadowOf(main).clickMenuItem(R.id.action_reg);
        View reg = Fixtures.screen(main, "Reg_Fragment");

        // Three bad values in one tap: each field gets its own error.
        register(reg, "  ", "asha@example", "98765");
        assertEquals("Enter Name !", field(reg, R.id.editText).getError().toString());
        assertEquals("Invalid Email !", field(reg, R.id.editText2).getError().toString());
        assertEquals("Invalid Mobile !", field(reg, R.id.mobileText).getError().toString());
        // the name stays blank, so none of these is sent
        assertTrue(accepted(reg, R.id.editText2, "asha@example.com"));
        // An empty email is refused.
        assertFalse(accepted(reg, R.id.editText2, ""));
        // Ten digits pass, as do +91 followed by ten or by nine digits; nine bare digits, a 0
        // before ten digits, and 91 without the plus are refused.
        assertTrue(accepted(reg, R.id.mobileText, "9876543210"));
        assertTrue(accepted(reg, R.id.mobileText, "+919876543210"));
        assertTrue(accepted(reg, R.id.mobileText, "+91987654321"));
        assertFalse(accepted(reg, R.id.mobileText, "987654321"));
        assertFalse(accepted(reg, R.id.mobileText, "09876543210"));
        assertFalse(accepted(reg, R.id.mobileText, "919876543210"));
        // Failed validation leaves the register button enabled.
        assertTrue(reg.findViewById(R.id.regButton).isEnabled());

        // phone access taken back in the settings: reading the device id throws
        shadowOf((TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        register(reg, "Asha", "asha@example.com", "9876543210");
        // The fields are valid but the device id cannot be read, so a toast is shown and
        // registrations.json stays empty.
        assertEquals("Unable to read device ID, please try again.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, Fixtures.sent("registrations.json").length());
    }

    @Test
    public void registerReplyAfterARotationIsStillStored() throws Exception {
        Fixtures.syncedItems();
        // Built through a controller instead of Fixtures.main so the test can recreate the
        // activity.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(controller.get()).clickMenuItem(R.id.action_reg);
        View reg = Fixtures.screen(controller.get(), "Reg_Fragment");
        field(reg, R.id.editText).setText("Asha");
        field(reg, R.id.editText2).setText("asha@example.com");
        field(reg, R.id.mobileText).setText("9876543210");

        tapThenRotate(controller, reg.findViewById(R.id.regButton));
        // The reply comes after recreate, yet the device id is still stored and the success toast
        // is shown.
        Host.runUntil(() -> Host.DEVICE_ID.equals(Fixtures.value("Select DEVICEID from REGISTRATION")), 10000);
        assertEquals("Registration details submitted successfully.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void askWhenUnregisteredGoesToRegisterAndThenOnToAsk() throws Exception {
        Fixtures.syncedItems();
        MainActivity main = Fixtures.main();
        Fixtures.drawerRow(main, 2);
        // Row 2 without registration shows this toast and opens the register form instead of the
        // ask screen.
        assertEquals("Please register yourself to ask a query.", ShadowToast.getTextOfLatestToast());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("Ask_Fragment"));

        register(Fixtures.screen(main, "Reg_Fragment"), "Asha", "asha@example.com", "9876543210");
        // After a successful register, the app moves on to the ask screen.
        Fixtures.screen(main, "Ask_Fragment");
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("Ask_Fragment") instanceof AskFragment);
        assertTrue(main.checkMenu);
    }

    @Test
    public void askSendsTheQuestionAndStoresIt() throws Exception {
        MainActivity main = registeredMain();
        shadowOf(main).clickMenuItem(R.id.action_ask);
        View ask = Fixtures.screen(main, "Ask_Fragment");
        field(ask, R.id.askEditText).setText(QUESTION);
        ask.findViewById(R.id.askButton).performClick();

        Host.runUntil(() -> "1".equals(Fixtures.value("Select count(*) from ASK")), 10000);
        assertEquals(QUESTION, Fixtures.value("Select ASK from ASK"));
        String unique = Fixtures.value("Select UNIQUEID from ASK");
        // UNIQUEID and ASKTIME hold the same value, so one number is both the row's key and its
        // ask time.
        assertEquals(unique, Fixtures.value("Select ASKTIME from ASK"));
        JSONObject sent = Fixtures.sent("asks.json").getJSONObject(0);
        assertEquals(QUESTION, sent.getString("AskMsg"));
        assertEquals(Host.DEVICE_ID, sent.getString("DeviceID"));
        // The sent AskUnique equals the stored UNIQUEID, the link PushMessageTest uses to match a
        // fetched answer back to its row.
        assertEquals(unique, sent.getString("AskUnique"));
        assertEquals("Your query sent successfully.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void askReplyAfterARotationIsStillStored() throws Exception {
        Fixtures.syncedItems();
        // The same registration shortcut as registeredMain, done by hand here because this
        // activity is built through a controller.
        Fixtures.exec("Update REGISTRATION set DEVICEID = '" + Host.DEVICE_ID + "'");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(controller.get()).clickMenuItem(R.id.action_ask);
        View ask = Fixtures.screen(controller.get(), "Ask_Fragment");
        field(ask, R.id.askEditText).setText(QUESTION);

        tapThenRotate(controller, ask.findViewById(R.id.askButton));
        Host.runUntil(() -> "1".equals(Fixtures.value("Select count(*) from ASK")), 10000);
        assertEquals(QUESTION, Fixtures.value("Select ASK from ASK"));
        assertEquals("Your query sent successfully.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void askRefusesAnEmptyQuestion() throws Exception {
        MainActivity main = registeredMain();
        Fixtures.drawerRow(main, 2);
        View ask = Fixtures.screen(main, "Ask_Fragment");
        ask.findViewById(R.id.askButton).performClick();

        // An empty question sets an error on the field, keeps the button enabled and stores no ASK
        // row.
        assertEquals("Ask Your Question !", field(ask, R.id.askEditText).getError().toString());
        assertTrue(ask.findViewById(R.id.askButton).isEnabled());
        assertEquals("0", Fixtures.value("Select count(*) from ASK"));
    }
}
