package com.zenrira.warrior.core.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.net.http.HttpResponseCache;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.BackendStandIn;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class HttpExecutorTest {

    private BackendStandIn backend;
    /**
     * Counted down both in the cancel test and in tearDown so the /slow handler never waits its
     * full 10 s. Counting down an already-zero latch does nothing.
     */
    private final CountDownLatch release = new CountDownLatch(1);

    /** Records what reaches a callback, and on which thread. */
    static class Outcome<T> implements Callback<T> {
        Integer code;
        T data;
        Thread thread;
        /**
         * Counts both kinds of callback. Tests wait for calls > 0, and the cancel test expects it
         * to stay 0.
         */
        int calls;

        @Override
        public void onFailure(int code, String message, Throwable e) {
            this.code = code;
            thread = Thread.currentThread();
            calls++;
        }

        @Override
        public void onSuccess(T data) {
            this.data = data;
            thread = Thread.currentThread();
            calls++;
        }
    }

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.start();
        // Code 1 is the success envelope; its data.name is "a".
        backend.route("/ok", call -> BackendStandIn.Reply.json("{\"code\":1,\"msg\":\"\",\"data\":{\"name\":\"a\"}}"));
        backend.route("/refused", call -> BackendStandIn.Reply.json("{\"code\":-1007,\"msg\":\"no\"}"));
        backend.route("/html", call -> new BackendStandIn.Reply(200, "text/html", "<html/>".getBytes()));
        // A 204 status with an empty body.
        backend.route("/none", call -> new BackendStandIn.Reply(204, "text/plain", new byte[0]));
        backend.route("/slow", call -> {
            // Holds the handler until release is counted down, or for at most 10 s.
            release.await(10, TimeUnit.SECONDS);
            return BackendStandIn.Reply.json("{\"code\":1}");
        });
    }

    @After
    public void tearDown() {
        // Unblocks any /slow handler before the server stops.
        release.countDown();
        backend.stop();
    }

    private Request get(String path) {
        return new Request.Builder().url(backend.url() + path).get().build();
    }

    @Test
    public void expectedCodeDeliversParsedDataOnTheMainThread() {
        Outcome<String> outcome = new Outcome<>();
        // The parser lambda pulls data.name out of the envelope, so the delivered value is "a".
        HttpExecutor.enqueueParsed(get("/ok"), outcome, json -> json.getJSONObject("data").getString("name"));
        Wait.until(() -> outcome.calls > 0);
        assertEquals("a", outcome.data);
        assertSame(Looper.getMainLooper().getThread(), outcome.thread);
    }

    @Test
    public void unexpectedCodeFailsWithTheServersCode() throws Exception {
        Outcome<String> outcome = new Outcome<>();
        HttpExecutor.enqueue(get("/refused"), outcome);
        Wait.until(() -> outcome.calls > 0);
        assertEquals(Integer.valueOf(-1007), outcome.code);

        Outcome<String> accepted = new Outcome<>();
        // With expectCodes(-1007) the same reply counts as success and delivers the raw body,
        // whose code parses back as -1007.
        HttpExecutor.enqueue(new Request.Builder().url(backend.url() + "/refused").expectCodes(-1007).build(), accepted);
        Wait.until(() -> accepted.calls > 0);
        assertEquals(-1007, new JSONObject(accepted.data).getInt("code"));
    }

    @Test
    public void bodyThatIsNotJsonFailsWithJsonError() {
        Outcome<String> outcome = new Outcome<>();
        HttpExecutor.enqueue(get("/html"), outcome);
        Wait.until(() -> outcome.calls > 0);
        assertEquals(Integer.valueOf(ErrorCodes.ERROR_JSON), outcome.code);
    }

    @Test
    public void statusOtherThan200WithoutBodyFailsAsIo() {
        Outcome<String> outcome = new Outcome<>();
        HttpExecutor.enqueue(get("/none"), outcome);
        Wait.until(() -> outcome.calls > 0);
        assertEquals(Integer.valueOf(ErrorCodes.ERROR_IO), outcome.code);
    }

    @Test
    public void theSdksStartInstallsTheResponseCache() {
        // The device's connections take it up; here the host's own connections don't cache.
        HttpResponseCache cache = HttpResponseCache.getInstalled();
        // Expects an installed cache of 10 × 1024 × 1024 = 10 485 760 bytes. With none installed,
        // getInstalled() returns null and this line throws.
        assertEquals(10 * 1024 * 1024, cache.maxSize());
    }

    @Test
    public void cancelledRequestDeliversNothing() throws Exception {
        Outcome<String> outcome = new Outcome<>();
        Request request = get("/slow");
        HttpExecutor.enqueue(request, outcome);
        // The 200 ms pause lets the request reach the blocked handler before it is cancelled.
        Thread.sleep(200);
        request.cancel();
        // The server then answers, and that answer must be dropped.
        release.countDown();
        // The 500 ms wait gives a late delivery time to show up.
        Wait.settle(500);
        assertEquals(0, outcome.calls);
        // A null code shows onFailure was not called either.
        assertNull(outcome.code);
    }
}
