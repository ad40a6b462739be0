/*
 * Calls the WebServices client directly against StandInService and checks one round trip and one
 * fault. Feedback text containing &, quotes and < must be stored unchanged. A lookup for a missing
 * question must come back as text starting with Error : rather than as an exception.
 */
package com.cytezo.engshala;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;

import standin.Host;
import standin.StandInService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WebServicesTest {

    @Test
    public void callReturnsWhatTheServiceStoredAndAFaultComesBackAsErrorText() throws Exception {
        StandInService.start();
        // reset() follows start() so that the stored feedback read at index 0 comes from this
        // call.
        StandInService.reset();
        WebServices client = new WebServices();

        // The text mixes &, double quotes and <, and the stored value must match it character for
        // character.
        assertEquals("1", client.InsertFeedBack("Tom & \"Jerry\" <3", Host.DEVICE_ID));
        JSONObject stored = new JSONArray(Files.readString(StandInService.stateDir().resolve("feedback.json")))
                .getJSONObject(0);
        assertEquals("Tom & \"Jerry\" <3", stored.getString("Feedback"));
        assertEquals(Host.DEVICE_ID, stored.getString("DeviceID"));

        String answer = client.GetAnser("999");
        // The whole answer is passed as the failure message, so a mismatch shows what came back.
        assertTrue(answer, answer.startsWith("Error : ") && answer.contains("no question with AskSrNo 999"));
    }
}
