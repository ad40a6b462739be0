package com.cytezo.engshala;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;

import org.json.JSONArray;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;

import standin.Host;
import standin.StandInService;

/**
 * Shared test set-up: the stand-in service with fresh data, a phone, and the app's database.
 */
final class Fixtures {

    private Fixtures() {
    }

    /** The stand-in service with its seed data, and the phone as the host prepares it. */
    static void serviceAndPhone() throws Exception {
        StandInService.start();
        StandInService.reset();
        Host.preparePhone();
    }

    /** Every item of the service in ITEMS, fetched by the app's own FetchDatabase, sync done. */
    static void syncedItems() throws Exception {
        serviceAndPhone();
        db().close(); // created here, before the app's background task opens it too
        new FetchDatabase().FetchAndInsertDatabase(RuntimeEnvironment.getApplication(), false);
        Host.runUntil(() -> "TRUE".equals(value("Select ISSYNCCOMPLETED from SYNCCHECK")), 20000);
    }

    /** Taps the launcher icon and returns MainActivity once it is in front. */
    static MainActivity main() throws Exception {
        Host.launch();
        Host.runUntil(() -> Host.front() instanceof MainActivity, 20000);
        return (MainActivity) Host.front();
    }

    /** A first run from a fresh install (tags, help and items downloaded), waited to the end of its sync. */
    static MainActivity firstRun() throws Exception {
        serviceAndPhone();
        MainActivity main = main();
        Host.runUntil(() -> "TRUE".equals(value("Select ISSYNCCOMPLETED from SYNCCHECK")), 20000);
        return main;
    }

    /** Taps a row of MainActivity's navigation drawer. */
    static void drawerRow(MainActivity main, int row) throws Exception {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.drawerList);
        Host.runUntil(() -> list.getChildCount() == 8, 5000);
        list.getChildAt(row).performClick();
    }

    /** What the stand-in service has stored from the app's calls in one of its files (none yet: empty). */
    static JSONArray sent(String file) throws Exception {
        Path path = StandInService.stateDir().resolve(file);
        return Files.exists(path) ? new JSONArray(Files.readString(path)) : new JSONArray();
    }

    static SQLiteDatabase db() {
        return new EngShalaSQL(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    /** The first column of the first row the query gives, or null when it gives none. */
    static String value(String sql, String... args) {
        SQLiteDatabase db = db();
        try (Cursor cursor = db.rawQuery(sql, args)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            db.close();
        }
    }
}
