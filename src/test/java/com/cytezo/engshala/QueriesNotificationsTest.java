/*
 * Checks that the My Queries and Notifications screens show stored ASK and NOTIFICATIONS rows as
 * cards in the showMyNotification list. Times are formatted as day, short month, two-digit year
 * and a 12-hour clock. The default time zone is forced to UTC around each test so the expected
 * strings are the same on any machine, then restored afterwards.
 */
package com.cytezo.engshala;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

import standin.Host;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QueriesNotificationsTest {

    /**
     * Captured when the instance is created, before utc runs, so restoreZone can put the original
     * zone back.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void utc() {
        // Every expected time below is the UTC rendering of a stored millisecond value.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void restoreZone() {
        // The default zone is JVM-wide, so leaving UTC set would carry over into later tests.
        TimeZone.setDefault(zone);
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    private static LinearLayout list(Activity screen) {
        return (LinearLayout) screen.findViewById(R.id.showMyNotification);
    }

    @Test
    public void myQueriesShowAnswersOrWaitingWithTheirTimes() throws Exception {
        Fixtures.syncedItems();
        // The first question is answered 3,600,000 ms (one hour) after it was asked; the second is
        // asked 7,200,000 ms (two hours) after the first and has no ANSWER.
        Fixtures.exec("Insert into ASK (UNIQUEID, ASK, ASKTIME, ANSWER, ANSWERTIME) values"
                + " (1700000000000, 'What is suprabhat?', 1700000000000, 'Good morning.', 1700003600000)",
                "Insert into ASK (UNIQUEID, ASK, ASKTIME) values (1700007200000, 'How do I say thanks?', 1700007200000)");
        MainActivity main = Fixtures.main();
        Fixtures.drawerRow(main, 3);
        Host.runUntil(() -> Host.front() instanceof AskAnswerActivity, 5000);

        LinearLayout cards = list(Host.front());
        assertEquals(2, cards.getChildCount());
        // The answered question, asked first, is the first card.
        View answered = cards.getChildAt(0);
        assertEquals("Q : What is suprabhat?", text(answered, R.id.question));
        assertEquals("A : Good morning.", text(answered, R.id.answer));
        assertEquals("14 Nov 23 - 10:13 PM", text(answered, R.id.askTime));
        // One hour after the ask time, so 10:13 PM becomes 11:13 PM.
        assertEquals("14 Nov 23 - 11:13 PM", text(answered, R.id.ansTime));
        View waiting = cards.getChildAt(1);
        assertEquals("Q : How do I say thanks?", text(waiting, R.id.question));
        // A null ANSWER shows this placeholder in italics, and --:-- stands in the answer time.
        assertEquals("A : waiting for answer..", text(waiting, R.id.answer));
        assertEquals(Typeface.ITALIC, ((TextView) waiting.findViewById(R.id.answer)).getTypeface().getStyle());
        // Two hours after 10:13 PM crosses midnight, so the day moves on by one and the clock
        // reads 12:13 AM.
        assertEquals("15 Nov 23 - 12:13 AM", text(waiting, R.id.askTime));
        assertEquals("--:--", text(waiting, R.id.ansTime));
    }

    @Test
    public void notificationsShowNewestFirstWithTheirTimes() throws Exception {
        Fixtures.syncedItems();
        // The second notification is received 86,400,000 ms, exactly one day, after the first.
        Fixtures.exec("Insert into NOTIFICATIONS (TITLE, MESSAGE, TIMERECEIVED) values ('Phrase of the day', 'Break the ice', 1700000000000)",
                "Insert into NOTIFICATIONS (TITLE, MESSAGE, TIMERECEIVED) values ('New phrases', '3 new phrases added', 1700086400000)");
        MainActivity main = Fixtures.main();
        shadowOf(main).clickMenuItem(R.id.action_notification);
        Host.runUntil(() -> Host.front() instanceof NotificationActivity, 5000);

        LinearLayout rows = list(Host.front());
        assertEquals(2, rows.getChildCount());
        // The newer row comes first although it was inserted second, so the list is ordered by
        // time received, newest first.
        assertEquals("New phrases", text(rows.getChildAt(0), R.id.notiTitle));
        assertEquals("3 new phrases added", text(rows.getChildAt(0), R.id.notiMessage));
        assertEquals("15 Nov 23 - 10:13 PM", text(rows.getChildAt(0), R.id.notiTime));
        assertEquals("Phrase of the day", text(rows.getChildAt(1), R.id.notiTitle));
        assertEquals("14 Nov 23 - 10:13 PM", text(rows.getChildAt(1), R.id.notiTime));
    }
}
