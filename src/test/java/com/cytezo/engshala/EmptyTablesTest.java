package com.cytezo.engshala;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Host;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EmptyTablesTest {

    private static String only(View screen, int listId) {
        LinearLayout list = (LinearLayout) screen.findViewById(listId);
        assertEquals(1, list.getChildCount());
        return ((TextView) list.getChildAt(0)).getText().toString();
    }

    /** Items only: no tags, help, questions or notifications stored yet. */
    @Test
    public void screensOverEmptyTablesSayThereIsNothing() throws Exception {
        Fixtures.syncedItems();
        MainActivity main = Fixtures.main();

        shadowOf(main).clickMenuItem(R.id.action_tags);
        assertEquals("No tags available", only(Fixtures.screen(main, "Tags_Fragment"), R.id.showMyTags));

        shadowOf(main).clickMenuItem(R.id.action_help);
        View help = Fixtures.screen(main, "Help_Fragment");
        assertEquals("Coming Soon !", ((TextView) help.findViewById(R.id.helpText)).getText().toString());

        shadowOf(main).clickMenuItem(R.id.action_query);
        Host.runUntil(() -> Host.front() instanceof AskAnswerActivity, 5000);
        assertEquals("No any query available", only(Host.front().getWindow().getDecorView(), R.id.showMyNotification));

        shadowOf(main).clickMenuItem(R.id.action_notification);
        Host.runUntil(() -> Host.front() instanceof NotificationActivity, 5000);
        assertEquals("No any notification available", only(Host.front().getWindow().getDecorView(), R.id.showMyNotification));
    }
}
