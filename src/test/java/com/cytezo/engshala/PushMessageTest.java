/*
 * Sends push messages through the app's broadcast receiver and GcmIntentService, then checks the
 * stored row and the posted notification. deliver plays the platform's part: it broadcasts the
 * receive intent, picks up the service start the receiver makes, runs that service, and returns
 * the first notification posted. A plain message is saved to NOTIFICATIONS, and its notification
 * opens NotificationActivity. A message with intentid "ask" opens AskAnswerActivity, and the
 * answer is fetched into the matching ASK row.
 */
package com.cytezo.engshala;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;

import standin.Host;
import standin.StandInService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    @Test
    public void messageIsStoredAndPostedOpeningNotifications() throws Exception {
        Fixtures.serviceAndPhone();

        Notification posted = deliver(new Intent().putExtra("title", "Word of the day").putExtra("message", "Jugaad"));

        // The message text must be stored under its title before the notification itself is
        // checked.
        assertEquals("Jugaad", Fixtures.value("Select MESSAGE from NOTIFICATIONS where TITLE = ?", "Word of the day"));
        assertEquals("Word of the day", posted.extras.getString(Notification.EXTRA_TITLE));
        // contentIntent is a PendingIntent; its saved intent names the activity that a tap on the
        // notification opens.
        assertEquals(NotificationActivity.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void askMessageFetchesTheAnswerOntoTheQuestionAndOpensMyQueries() throws Exception {
        Fixtures.serviceAndPhone();
        // AskUnique equals the UNIQUEID of the ASK row inserted below, and AskSrNo equals the
        // asksrno extra sent with the message; the answer can only be matched to that row through
        // these two values.
        JSONArray asks = new JSONArray().put(new JSONObject().put("AskSrNo", 4).put("AskUnique", "1700000000000")
                .put("AskMsg", "What is jugaad?").put("DeviceID", "x").put("Asked", 1700000000L)
                .put("AskAns", "A clever fix"));
        Files.writeString(StandInService.stateDir().resolve("asks.json"), asks.toString());
        SQLiteDatabase db = Fixtures.db();
        ContentValues ask = new ContentValues();
        // The same number as AskUnique, stored as a long.
        ask.put("UNIQUEID", 1700000000000L);
        ask.put("ASK", "What is jugaad?");
        ask.put("ASKTIME", 1700000000000L);
        db.insert("ASK", null, ask);
        db.close();

        Notification posted = deliver(new Intent().putExtra("title", "Answered").putExtra("message", "Your question")
                .putExtra("intentid", "ask").putExtra("asksrno", "4"));

        assertEquals(AskAnswerActivity.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
        // The answer can land after the notification is posted, so the test runs until the ANSWER
        // column is no longer null.
        Host.runUntil(() -> Fixtures.value("Select ANSWER from ASK where UNIQUEID = 1700000000000") != null, 10000);
        assertEquals("A clever fix", Fixtures.value("Select ANSWER from ASK where UNIQUEID = 1700000000000"));
    }

    /**
     * Broadcasts a GCM message as Google's push service does (action, package, category), runs
     * the service the receiver starts as Android does (onStartCommand hands the intent to the
     * service's worker thread), and returns the notification it posts.
     */
    private static Notification deliver(Intent message) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Mirrors a GCM delivery: the RECEIVE action, aimed at the app's package, with the package
        // name as its category.
        app.sendBroadcast(message.setAction("com.google.android.c2dm.intent.RECEIVE")
                .setPackage(app.getPackageName()).addCategory(app.getPackageName()));
        // Idling the main looper lets the receiver handle the broadcast and request the service
        // start.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("the receiver starts a service", started);
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records a started service, so the service is built with the recorded
        // intent and startCommand is called by hand; startId 1 is its first start.
        Robolectric.buildService(GcmIntentService.class, started).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Host.runUntil(() -> !shadowOf(manager).getAllNotifications().isEmpty(), 10000);
        // Only the first notification is returned; each test delivers a single message.
        return shadowOf(manager).getAllNotifications().get(0);
    }
}
