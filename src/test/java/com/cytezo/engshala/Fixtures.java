package com.cytezo.engshala;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.json.JSONArray;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import standin.Host;
import standin.StandInService;

import static org.robolectric.Shadows.shadowOf;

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
        Host.runUntil(() -> drawerRowView(main, row) != null, 5000);
        drawerRowView(main, row).performClick();
    }

    /** The label a row of MainActivity's navigation drawer shows, or null before it is laid out. */
    static String drawerLabel(MainActivity main, int row) {
        View view = drawerRowView(main, row);
        return view == null ? null : ((TextView) view.findViewById(R.id.item_name)).getText().toString();
    }

    private static View drawerRowView(MainActivity main, int row) {
        return ((RecyclerView) main.findViewById(R.id.drawerList)).getLayoutManager().findViewByPosition(row);
    }

    /** The fragment MainActivity shows under this tag, or null. */
    static Fragment shown(MainActivity main, String tag) {
        Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
        return f != null && f.isVisible() ? f : null;
    }

    /** The view of the fragment MainActivity shows under this tag, once it shows. */
    static View screen(MainActivity main, String tag) throws Exception {
        Host.runUntil(() -> shown(main, tag) != null, 5000);
        return shown(main, tag).getView();
    }

    /** What the stand-in service has stored from the app's calls in one of its files (none yet: empty). */
    static JSONArray sent(String file) throws Exception {
        Path path = StandInService.stateDir().resolve(file);
        return Files.exists(path) ? new JSONArray(Files.readString(path)) : new JSONArray();
    }

    /** The back office's items.json of the stand-in service, replaced by this text. */
    static void serviceItems(String json) throws Exception {
        Files.write(StandInService.stateDir().resolve("items.json"), json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A pull to refresh on the layout: SwipeRefreshLayout hands a finished pull to its listener
     * when its spinner animation ends, which Robolectric does not draw, so the listener is called.
     */
    static void pull(SwipeRefreshLayout layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** Whether the row the adapter binds at this position, as a grid does on a scroll back to it, shows the star on. */
    static boolean starOnWhenRebound(ListAdapter adapter, int position) {
        View row = adapter.getView(position, null, null);
        int star = shadowOf(((ImageView) row.findViewById(R.id.favstar)).getDrawable()).getCreatedFromResId();
        return star == R.drawable.staron;
    }

    /** Runs each statement on the app's database, as a precondition a test sets. */
    static void exec(String... statements) {
        SQLiteDatabase db = db();
        for (String statement : statements) {
            db.execSQL(statement);
        }
        db.close();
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
