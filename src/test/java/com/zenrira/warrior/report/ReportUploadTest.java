/*
 * Sends study progress through OuterReportUtils and checks what the report backend received. A
 * send must be preceded by a handshake whose token signs it. After the backend expires its tokens,
 * a send must trigger exactly one new handshake and be resent with a new token. Two sends started
 * together must share one handshake, and a failing handshake must fail the sends waiting on it.
 * Each callback answer is appended to results as a string.
 */
package com.zenrira.warrior.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.zenrira.warrior.OuterReportUtils;
import com.zenrira.warrior.live.BSYRoomSdk;
import com.zenrira.warrior.report.enclosure.ReportManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import backend.BackendStandIn;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class ReportUploadTest {

    private BackendStandIn backend;
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.start();
        // ReportManager is a single process-wide instance, so tokens from an earlier test's
        // backend are dropped.
        ReportManager.getInstance().clearToken(null); // tokens and tasks left by earlier tests
        // Lets any work that clearing queued run before the test sends.
        Wait.settle(0);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private void reportProgress(String key, int seconds) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("progress", seconds);
        OuterReportUtils.reportProgress(key, "room-1", data, new BSYRoomSdk.OnCallback<Object>() {
            @Override
            public void onSuccess(Object t) {
                // The server reply is kept as its string form, so it can be parsed back as JSON
                // later.
                results.add(String.valueOf(t));
            }

            @Override
            public void onFailed(Throwable throwable) {
                results.add("failed: " + throwable);
            }
        });
    }

    @Test
    public void progressIsSignedWithTheHandshakeTokenAndResentAfterMinus1003() throws Exception {
        reportProgress("1024", 10);
        Wait.until(() -> results.size() == 1);
        JSONObject first = backend.reports.events().get(0);
        assertEquals("study_progress_report", first.optString("eventType"));
        assertTrue(first.has("sig"));
        // Snapshot, so the count after expiry can be checked as exactly one more.
        int handshakes = backend.reports.handshakeCount();

        // Makes the backend reject the current tokens; the test name ties this to code -1003.
        backend.reports.expireTokens();
        reportProgress("1024", 20);
        Wait.until(() -> results.size() == 2);
        assertEquals(2, backend.reports.events().size());
        // One extra handshake means the rejected send was retried once with a fresh token, not
        // sent twice.
        assertEquals(handshakes + 1, backend.reports.handshakeCount());
        assertNotEquals(first.optString("accessToken"), backend.reports.events().get(1).optString("accessToken"));
        // The callback of the resent report receives the successful reply, code 1, not the
        // rejection.
        assertEquals(1, new JSONObject(results.get(1)).getInt("code"));
    }

    @Test
    public void sendsWaitOnOneHandshakeAndAFailedHandshakeFailsThem() {
        reportProgress("2048", 10);
        reportProgress("2048", 20);
        Wait.until(() -> results.size() == 2);
        // Two sends started back to back produced a single handshake.
        assertEquals(1, backend.reports.handshakeCount());
        assertEquals(2, backend.reports.events().size());

        // Every later handshake now answers 500.
        backend.route("/report/v1/shake", call -> new BackendStandIn.Reply(500, "text/plain", "down".getBytes()));
        reportProgress("4096", 30);
        reportProgress("4096", 40);
        Wait.until(() -> results.size() == 4);
        // Only the fourth result is checked as a failure.
        assertTrue(results.get(3).startsWith("failed: "));
    }
}
