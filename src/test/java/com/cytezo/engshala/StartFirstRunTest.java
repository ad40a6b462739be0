/*
 * Checks the first launch against the service. Tags, help and a first page of items must be stored
 * before MainActivity opens, and syncing must continue until SYNCCHECK reads TRUE. The other two
 * cases show that the launch still reaches MainActivity when the service returns an empty list or
 * a reply that is not JSON.
 */
package com.cytezo.engshala;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartFirstRunTest {

    @Test
    public void firstRunDownloadsTagsHelpAndItemsThenSyncsToTheEnd() throws Exception {
        Fixtures.serviceAndPhone();
        // The time is taken in whole seconds, the unit that LASTUPDATETIME is compared in at the
        // end.
        long before = System.currentTimeMillis() / 1000;

        Host.launch();
        Host.runUntil(() -> Host.front() instanceof MainActivity, 20000);
        assertEquals("4", Fixtures.value("Select count(*) from TAGS"));
        assertTrue(Fixtures.value("Select HELPTEXT from HELP").contains("<"));
        // This asserts at least 5 rather than an exact count, because further items may still be
        // arriving at this point.
        assertTrue("the first page of items is there when MainActivity opens",
                Integer.parseInt(Fixtures.value("Select count(*) from ITEMS")) >= 5);

        Host.runUntil(() -> "TRUE".equals(Fixtures.value("Select ISSYNCCOMPLETED from SYNCCHECK")), 20000);
        assertEquals("12", Fixtures.value("Select count(*) from ITEMS"));
        // Equal total and distinct ServerID counts show that no item was stored twice across the
        // fetched pages.
        assertEquals("12", Fixtures.value("Select count(distinct ServerID) from ITEMS"));
        String updated = Fixtures.value("Select LASTUPDATETIME from OLDDATAUPDATED");
        assertNotNull(updated);
        assertTrue(Long.parseLong(updated) >= before);
    }

    @Test
    public void firstRunOpensTheTimelineWhenTheServiceHasNoItems() throws Exception {
        Fixtures.serviceAndPhone();
        // An empty JSON array gives nothing to sync, yet SYNCCHECK must still end up TRUE.
        Fixtures.serviceItems("[]");
        Host.launch();
        Host.runUntil(() -> Host.front() instanceof MainActivity, 10000);
        assertEquals("TRUE", Fixtures.value("Select ISSYNCCOMPLETED from SYNCCHECK"));
    }

    @Test
    public void firstRunOpensTheTimelineWhenTheItemsCannotBeFetched() throws Exception {
        Fixtures.serviceAndPhone();
        // A reply that is not JSON leaves ITEMS empty without keeping the launch from reaching
        // MainActivity.
        Fixtures.serviceItems("the service is down");
        Host.launch();
        Host.runUntil(() -> Host.front() instanceof MainActivity, 10000);
        assertEquals("0", Fixtures.value("Select count(*) from ITEMS"));
    }
}
