/*
 * Checks that launching the app registers for push messages once per app version code. On the
 * first launch the app stores the registration id in the GCM table and sends it with the device
 * id, which the test reads back from gcm.json. It also saves the version code in shared
 * preferences. A second launch with the same version code must leave both the table and the sent
 * list unchanged.
 */
package com.cytezo.engshala;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Looper;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.util.concurrent.FutureTask;

import standin.Host;
import standin.StandInService;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {

    @Test
    public void newVersionRegistersAndSendsTheIdOnceSameVersionDoesNotRegisterAgain() throws Exception {
        Fixtures.serviceAndPhone();
        SQLiteDatabase db = Fixtures.db();
        ContentValues item = new ContentValues();
        item.put("English", "Break the ice");
        item.put("ServerID", 7);
        db.insert("ITEMS", null, item);
        db.close();
        Context app = RuntimeEnvironment.getApplication();
        // The version code the app is expected to save under VERSIONCODE once registration is
        // done.
        int versionCode = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;

        Host.launch();
        // the table's initial empty row gets the id, then InsertGCM's "1" adds a row with it
        Host.runUntil(() -> "2".equals(Fixtures.value("Select count(*) from GCM")), 10000);
        String regId = gcmEntries().getJSONObject(0).getString("GcmID");
        assertEquals("2", Fixtures.value("Select count(*) from GCM where REGID = ?", regId));
        assertEquals(Host.DEVICE_ID, gcmEntries().getJSONObject(0).getString("DeviceID"));
        assertEquals(versionCode, app.getSharedPreferences("engshalaShared", Context.MODE_PRIVATE).getInt("VERSIONCODE", 0));

        Host.launch();
        // a registration started now would finish, and hand on InsertGCM, before these markers run
        for (int i = 0; i < 2; i++) {
            // Idling first lets anything the launch posts to the main thread queue its task before
            // the marker.
            shadowOf(Looper.getMainLooper()).idle();
            // The serial executor runs tasks one at a time in order, so the marker finishes only
            // after every task queued before it; the second pass covers the InsertGCM task that a
            // registration would queue.
            FutureTask<Void> marker = new FutureTask<>(() -> null);
            AsyncTask.SERIAL_EXECUTOR.execute(marker);
            Host.runUntil(marker::isDone, 10000);
        }
        // Still one sent entry and two rows, so the second launch did not register again.
        assertEquals(1, gcmEntries().length());
        assertEquals("2", Fixtures.value("Select count(*) from GCM"));
    }

    private static JSONArray gcmEntries() {
        // A missing or unreadable file counts as nothing sent, and an empty array is returned
        // instead of an exception.
        try {
            return new JSONArray(Files.readString(StandInService.stateDir().resolve("gcm.json")));
        } catch (Exception e) {
            return new JSONArray();
        }
    }
}
