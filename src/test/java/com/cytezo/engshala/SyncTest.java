/*
 * Runs the app's sync adapter the way Android would, through the binder that SyncService returns.
 * The first test seeds local tables and the service's state files, starts one sync, and treats
 * LASTUPDATETIME moving off its seeded value as the sign that the sync is done. Only then does it
 * check items, tags, help, answers, the sent question and the badge count. The second test reads
 * the single periodic sync that MainActivity schedules before and after the first sync completes.
 */
package com.cytezo.engshala;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ISyncAdapter;
import android.content.Intent;
import android.content.PeriodicSync;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import standin.Host;
import standin.StandInService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    /**
     * Used both for startSync and for getPeriodicSyncs, so both tests address the same authority.
     */
    private static final String AUTHORITY = "com.cytezo.engshala";

    @Test
    public void syncStoresNewItemsTagsHelpAnswerAndUpdatesChangedItem() throws Exception {
        Fixtures.syncedItems();
        Application app = RuntimeEnvironment.getApplication();
        // LASTUPDATETIME gets a known value so the wait below can tell when the sync writes a new
        // one. DEVICEID matches the DeviceID of the answer placed in asks.json.
        Fixtures.exec("Update OLDDATAUPDATED set LASTUPDATETIME = 1700000100",
                "Update REGISTRATION set DEVICEID = '" + Host.DEVICE_ID + "'",
                "Insert into ASK (UNIQUEID, ASK, ASKTIME) values (1710000000001, 'What does suprabhat mean?', 1710000000001)",
                "Insert into ASK (UNIQUEID, ASK, ASKTIME) values (1710000000002, 'How to say thanks?', 1710000000002)");
        // The badge starts at 3, and the assertion expects 5 afterwards: 3 plus the two new items
        // 201 and 202.
        app.getSharedPreferences("BadgeShared", 0).edit().putInt("BadgeCount", 3).commit();

        // The back office: two new items, item 105 changed, new tags and help, the first question answered.
        Path dir = StandInService.stateDir();
        JSONArray items = new JSONArray(Files.readString(dir.resolve("items.json")));
        // New items copy the first existing item so they carry the same fields, with only ServerID
        // and English replaced.
        JSONObject template = items.getJSONObject(0);
        for (int id = 201; id <= 202; id++) {
            // Copying through toString() gives a separate object, so the put calls leave the
            // template and item 0 unchanged.
            items.put(new JSONObject(template.toString()).put("ServerID", id).put("English", "New " + id));
        }
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getInt("ServerID") == 105) {
                // Changed is set above the seeded LASTUPDATETIME (1700000200 against 1700000100),
                // and the test expects item 105's text to be replaced.
                items.getJSONObject(i).put("English", "Changed 105").put("Changed", 1700000200);
            }
        }
        Files.writeString(dir.resolve("items.json"), items.toString());
        Files.writeString(dir.resolve("tags.json"), new JSONArray().put(new JSONObject()
                .put("CatSrNo", 9).put("CatName", "Food").put("CatHindi", "खाना").put("CatEng", "Food")).toString());
        Files.writeString(dir.resolve("help.html"), "<p>New help</p>");
        // Only question 1710000000001 has an answer on the service side; 1710000000002 exists only
        // locally and is expected to be sent up.
        Files.writeString(dir.resolve("asks.json"), new JSONArray().put(new JSONObject().put("AskSrNo", 1)
                .put("AskUnique", "1710000000001").put("AskMsg", "What does suprabhat mean?")
                .put("DeviceID", Host.DEVICE_ID).put("Asked", 1710000000).put("AskAns", "Good morning")).toString());

        // Android: the account is added, SyncService bound, a sync started on its binder.
        Account account = new Account("engshala", "engshala.com");
        AccountManager.get(app).addAccountExplicitly(account, null, null);
        // Binding with the SyncAdapter action returns the adapter binder that the sync manager
        // would call.
        IBinder binder = Robolectric.buildService(SyncService.class).create().get()
                .onBind(new Intent("android.content.SyncAdapter"));
        long before = System.currentTimeMillis() / 1000;
        ShadowBinder.setCallingUid(Process.SYSTEM_UID); // the sync manager runs as the system
        // The sync context is null and the sync runs asynchronously, hence the wait that follows.
        ISyncAdapter.Stub.asInterface(binder).startSync(null, AUTHORITY, account, new Bundle());

        Host.runUntil(() -> !"1700000100".equals(Fixtures.value("Select LASTUPDATETIME from OLDDATAUPDATED")), 20000);
        // The 14 rows are the 12 seeded items plus 201 and 202, so item 105 is updated in place
        // rather than added.
        assertEquals("14", Fixtures.value("Select count(*) from ITEMS"));
        assertEquals("New 202", Fixtures.value("Select English from ITEMS where ServerID = 202"));
        assertEquals(5, app.getSharedPreferences("BadgeShared", 0).getInt("BadgeCount", 0));
        // group_concat returning just Food means TAGS holds only that one tag after the sync.
        assertEquals("Food", Fixtures.value("Select group_concat(TAGNAME) from TAGS"));
        assertEquals("<p>New help</p>", Fixtures.value("Select HELPTEXT from HELP"));
        assertEquals("Good morning", Fixtures.value("Select ANSWER from ASK where UNIQUEID = 1710000000001"));
        JSONObject sent = Fixtures.sent("asks.json").getJSONObject(1);
        assertEquals("1710000000002", sent.getString("AskUnique"));
        assertEquals("How to say thanks?", sent.getString("AskMsg"));
        assertEquals(Host.DEVICE_ID, sent.getString("DeviceID"));
        assertEquals("Changed 105", Fixtures.value("Select English from ITEMS where ServerID = 105"));
        assertTrue(Long.parseLong(Fixtures.value("Select LASTUPDATETIME from OLDDATAUPDATED")) >= before);
    }

    @Test
    public void timelineSyncsEveryTenSecondsUntilFirstSyncEndsThenEveryTwelveHours() throws Exception {
        Fixtures.serviceAndPhone();
        Application app = RuntimeEnvironment.getApplication();
        Account account = new Account("engshala", "engshala.com");

        Host.start(new Intent(app, MainActivity.class));
        // The first sync has not completed yet at this point, so a period of 10 seconds is
        // expected.
        assertEquals(10, period(account));

        Host.runUntil(() -> "TRUE".equals(Fixtures.value("Select ISSYNCCOMPLETED from SYNCCHECK")), 20000);
        Host.start(new Intent(app, MainActivity.class));
        // Once SYNCCHECK reads TRUE, a fresh start gives 43200 seconds. Because period() demands
        // exactly one entry, the 10-second sync must have been replaced, not joined.
        assertEquals(12 * 3600, period(account));
    }

    /**
     * Fails unless exactly one periodic sync exists for this account and authority, and otherwise
     * returns its period in seconds.
     */
    private static long period(Account account) {
        List<PeriodicSync> syncs = ContentResolver.getPeriodicSyncs(account, AUTHORITY);
        assertEquals(1, syncs.size());
        return syncs.get(0).period;
    }
}
