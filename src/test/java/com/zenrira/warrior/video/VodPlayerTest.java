package com.zenrira.warrior.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zenrira.warrior.video.player.BSYPlayerFactory;
import com.zenrira.warrior.video.player.IMediaPlayer;
import com.zenrira.warrior.video.player.exception.ErrorCode;

import org.json.JSONObject;
import com.zenrira.warrior.report.enclosure.ReportManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import backend.BackendStandIn;
import backend.VodService;
import testsupport.Wait;

/** The on-demand player from its factory, against the VOD and report stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class VodPlayerTest {

    /**
     * Robolectric's application, passed to the player wherever it needs a Context.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /** The sources the device's decoder was given, in order. */
    private final List<DataSource> sources = new CopyOnWriteArrayList<>();
    /**
     * Started anew in setUp and stopped in tearDown, so routes and received reports never carry
     * over between tests.
     */
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.start();
        // The report manager is one per process: drop the tokens an earlier test's backend gave.
        ReportManager.getInstance().clearToken(null);
        // With 0 ms the loop in settle is skipped and only idle() runs, so work already posted to
        // the main looper finishes before the test starts.
        Wait.settle(0);
        // MediaInfo(60_000, 0) gives a 60 s duration and no preparation delay, so prepare
        // completes at once and a 30 s seek stays inside the media.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sources.add(source);
            return new ShadowMediaPlayer.MediaInfo(60_000, 0);
        });
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Returns the first received event of that type, or null if there is none yet, so a later
     * event of the same type is never looked at.
     */
    private JSONObject reported(String eventType) {
        for (JSONObject event : backend.reports.events()) {
            if (eventType.equals(event.optString("eventType"))) {
                return event;
            }
        }
        return null;
    }

    /**
     * Throws if nothing has been recorded yet, so it is only called after a prepare.
     */
    private DataSource lastSource() {
        return sources.get(sources.size() - 1);
    }

    @Test
    public void playsSeeksSwitchesAndReports() throws Exception {
        VodService vod = VodService.of(backend);
        IMediaPlayer player = BSYPlayerFactory.createMediaPlayer("10001", "vod-token", "user-1");
        AtomicInteger prepared = new AtomicInteger();
        player.setOnPreparedListener(mp -> prepared.incrementAndGet());
        player.setOnlineData(context, "media-1001", null);
        player.prepareAsync();
        Wait.until(() -> prepared.get() == 1);
        assertEquals(Arrays.asList(Definition.LUD, Definition.LSD), player.getDefinitions());
        // The first definition in the list, LUD, is the one loaded first.
        assertEquals(DataSource.toDataSource(vod.playUrl("media-1001", "lud")), lastSource());

        player.start();
        assertTrue(player.isPlaying());
        Wait.until(() -> reported("vod_player_start") != null);
        player.seekToForUI(30_000);
        Wait.until(() -> player.getCurrentPosition() >= 30_000 && reported("vod_player_move") != null);
        // The seek is given in ms but the report carries seconds: 30_000 ms becomes "30".
        assertEquals("30", reported("vod_player_move").getJSONObject("eventData").getString("endPosition"));

        player.changeDefinition(context, Definition.LSD);
        // Switching the definition prepares the player again, so the prepared count goes from 1 to
        // 2.
        Wait.until(() -> prepared.get() == 2);
        assertEquals(Definition.LSD, player.getCurDefinition());
        assertEquals(DataSource.toDataSource(vod.playUrl("media-1001", "lsd")), lastSource());
        player.start();
        // The platform player here takes no speed in place, so the source is reloaded and resumed.
        player.setSpeed(1.5f);
        // Three sources are expected: LUD first, then LSD after the switch, then the same LSD URL
        // reloaded for the speed change.
        Wait.until(() -> sources.size() == 3 && player.isPlaying());
        assertEquals(DataSource.toDataSource(vod.playUrl("media-1001", "lsd")), lastSource());

        player.pause();
        assertTrue(!player.isPlaying());
        Wait.until(() -> reported("vod_player_pause") != null);
        assertEquals("media-1001", reported("vod_player_pause").getJSONObject("eventData").getString("mediaId"));
        player.release();
    }

    @Test
    public void aMediaTheBackendDoesNotHoldEndsInMediaNotFound() throws Exception {
        IMediaPlayer player = BSYPlayerFactory.createMediaPlayer("10001", "vod-token", "user-1");
        AtomicReference<ErrorCode> error = new AtomicReference<>();
        player.setOnPlayErrorListener((mp, e) -> {
            error.set(e.getCode());
            return true;
        });
        player.setOnlineData(context, "media-404", null);
        player.prepareAsync();
        Wait.until(() -> error.get() != null);
        assertEquals(ErrorCode.MEDIA_NOT_FIND, error.get());
        player.release();
    }
}
