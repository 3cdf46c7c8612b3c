package com.zenrira.warrior.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.zenrira.warrior.report.enclosure.ProgressReports;
import com.zenrira.warrior.report.enclosure.ReportRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.async.ResultListener;
import app.playback.retry.RetryMode;
import backend.BackendStandIn;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class ReportUploadTest {

    private BackendStandIn backend;
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private void reportProgress(String key, int seconds) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("progress", seconds);
        new ReportRequest.RequestBuilder()
                .withEvent(ProgressReports.studyProgressReport("room-1", data))
                .withKey(key)
                .withRequest(RetryMode.ERROR)
                .build()
                .subscribe(new ResultListener<Object>() {
                    @Override
                    public void onSuccess(String t) {
                        results.add(t);
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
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
        int handshakes = backend.reports.handshakeCount();

        backend.reports.expireTokens();
        reportProgress("1024", 20);
        Wait.until(() -> results.size() == 2);
        assertEquals(2, backend.reports.events().size());
        assertEquals(handshakes + 1, backend.reports.handshakeCount());
        assertNotEquals(first.optString("accessToken"), backend.reports.events().get(1).optString("accessToken"));
        assertEquals(1, new JSONObject(results.get(1)).getInt("code"));
    }
}
