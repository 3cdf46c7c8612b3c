/*
 * Downloads HLS media through BSYVideoDownloader from VodService on BackendStandIn, then plays the
 * result offline. The first test pauses midway through seg1 and resumes, checking that no byte
 * range is fetched twice. It also checks the status sequence, that the completion report precedes
 * FINISH, and that the key is not stored as fetched. The second test answers the resume with whole
 * segments and checks that seg1 still ends up whole. The last plays a finished download through
 * the player's local HTTP server on port 8686 and checks the playlist, the key in clear, byte
 * ranges and a refused outside file. Listener callbacks fill the shared fields.
 */
package com.zenrira.warrior.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zenrira.warrior.video.downloader.BSYVideoDownloader;
import com.zenrira.warrior.video.downloader.bean.VideoData;
import com.zenrira.warrior.video.player.BSYPlayerFactory;
import com.zenrira.warrior.video.player.IMediaPlayer;

import com.zenrira.warrior.report.enclosure.ReportManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import app.storage.offline.OfflineMediaDbManager;
import backend.BackendStandIn;
import backend.VodService;
import testsupport.Wait;

/** The offline downloader, and offline play through the local m3u8 server. */
@RunWith(RobolectricTestRunner.class)
public class VodOfflineTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Status changes in arrival order; the list tolerates callbacks from download threads.
     */
    private final List<Integer> statuses = new CopyOnWriteArrayList<>();
    private final AtomicInteger progress = new AtomicInteger();
    /**
     * Set when FINISH arrives, to whether the backend had already received the
     * vod_download_completed report.
     */
    private final AtomicBoolean reportedBeforeFinish = new AtomicBoolean();
    private BackendStandIn backend;
    private VodService vod;

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.start();
        // The report manager is one per process: drop the tokens an earlier test's backend gave.
        ReportManager.getInstance().clearToken(null);
        Wait.settle(0);
        vod = VodService.of(backend);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private BSYVideoDownloader downloader(String mediaId, Definition definition) {
        VideoData data = new VideoData().setTenantId("10001").setUserId("user-1").setMediaId(mediaId)
                .setOutputFile(new File(context.getFilesDir(), "offline/" + mediaId + "/index.m3u8")).setDefinition(definition);
        BSYVideoDownloader downloader = new BSYVideoDownloader("vod-token", data);
        downloader.setDownloadListener(new BSYVideoDownloader.DownloadListener() {
            @Override
            public void onStatusChanged(int newStatus) {
                statuses.add(newStatus);
                if (newStatus == BSYVideoDownloader.FINISH) {
                    reportedBeforeFinish.set(backend.reports.events().stream()
                            .anyMatch(e -> "vod_download_completed".equals(e.optString("eventType"))));
                }
            }

            @Override
            public void onProgress(int value, long speed, long targetDuration) {
                progress.set(value);
            }

            @Override
            public void onFinished(String mediaId, String m3u8UrlPath) {
            }

            @Override
            public void onFailed(Throwable error) {
                // Any download failure surfaces as an AssertionError thrown from the listener.
                throw new AssertionError(error);
            }
        });
        return downloader;
    }

    /**
     * Collects the key URI from each EXT-X-KEY line and every non-comment, non-blank line, in
     * playlist order. For URI="k1.key" the substring starts five characters past the index of
     * URI=" and drops the last character, giving k1.key, so URI must be the last attribute. The
     * tests read index 0 as the key and 1 onwards as segments.
     */
    private static List<String> uris(File playlist) throws Exception {
        List<String> uris = new ArrayList<>();
        for (String line : Files.readAllLines(playlist.toPath())) {
            if (line.startsWith("#EXT-X-KEY")) {
                uris.add(line.substring(line.indexOf("URI=\"") + 5, line.length() - 1));
            } else if (!line.startsWith("#") && !line.isEmpty()) {
                uris.add(line);
            }
        }
        return uris;
    }

    /** Starts the download and pauses it while the first half of seg1 has arrived. */
    private void pauseInSeg1(BSYVideoDownloader downloader, String hls) {
        // Marks seg1 as the request VodService holds; releasing holdRelease after the pause lets
        // that request continue.
        vod.holdNext = hls + "seg1.ts";
        downloader.start();
        // The key and seg0 are in (50 %), and the first half of seg1 is arriving.
        Wait.until(() -> progress.get() > 50);
        downloader.pause();
        vod.holdRelease.release();
        // Half a second for the pause to take effect before the status is read.
        Wait.settle(500);
        assertEquals(BSYVideoDownloader.PAUSE, downloader.getStatus());
    }

    @Test
    public void downloadsPausesAndResumes() throws Exception {
        String hls = "/vod/hls/media-1001/lud/";
        BSYVideoDownloader downloader = downloader("media-1001", Definition.LUD);
        pauseInSeg1(downloader, hls);
        downloader.start();
        Wait.until(downloader::isFinished);

        // Exactly one pause and one resume, ending in FINISH, with no failure status between.
        assertEquals(Arrays.asList(BSYVideoDownloader.DOWNLOAD, BSYVideoDownloader.PAUSE, BSYVideoDownloader.DOWNLOAD,
                BSYVideoDownloader.FINISH), statuses);
        assertTrue(reportedBeforeFinish.get());
        assertEquals(100, progress.get());
        // Nothing fetched twice: seg1 resumes where its first part ended.
        List<String> ranges = vod.ranges;
        // Five requests: the key, seg0, seg1 from 0, seg1 resumed, seg2.
        assertEquals(5, ranges.size());
        assertEquals(Arrays.asList(hls + "video.key bytes=0-", hls + "seg0.ts bytes=0-", hls + "seg1.ts bytes=0-"), ranges.subList(0, 3));
        // The resumed seg1 request starts at a non-zero offset, where the first part stopped.
        assertTrue(ranges.get(3).matches(hls + "seg1.ts bytes=[1-9][0-9]*-"));
        assertEquals(hls + "seg2.ts bytes=0-", ranges.get(4));

        File dir = new File(context.getFilesDir(), "offline/media-1001");
        List<String> uris = uris(new File(dir, "index.m3u8"));
        // One key plus three segments.
        assertEquals(4, uris.size());
        for (int i = 0; i < 3; i++) {
            assertArrayEquals(vod.content(hls + "seg" + i + ".ts"), Files.readAllBytes(new File(dir, uris.get(i + 1)).toPath()));
        }
        assertTrue(uris.get(0).endsWith(".key"));
        byte[] storedKey = Files.readAllBytes(new File(dir, uris.get(0)).toPath());
        // The key on disk differs from the one served, so it is not stored as fetched.
        assertFalse(Arrays.equals(vod.key("media-1001"), storedKey));
        assertEquals("video-1001-lud", OfflineMediaDbManager.getInstance(context).query("media-1001").getVideoId());
    }

    @Test
    public void aResumeThatTheServerAnswersWholeKeepsTheSegmentWhole() throws Exception {
        String hls = "/vod/hls/media-1001/lud/";
        BSYVideoDownloader downloader = downloader("media-1001", Definition.LUD);
        pauseInSeg1(downloader, hls);
        // Answers every /vod/hls/ request with the whole file and status 200, ignoring Range, so
        // the resume receives all of seg1 again.
        backend.route("/vod/hls/", call -> new BackendStandIn.Reply(200, "video/mp2t", vod.content(call.path)));
        downloader.start();
        Wait.until(downloader::isFinished);
        File dir = new File(context.getFilesDir(), "offline/media-1001");
        assertArrayEquals(vod.content(hls + "seg1.ts"), Files.readAllBytes(new File(dir, uris(new File(dir, "index.m3u8")).get(2)).toPath()));
    }

    /**
     * Reads the body from the error stream for any expected status other than 200, since
     * getInputStream throws on an error status.
     */
    private static byte[] get(String url, String range, int expectedStatus) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (range != null) {
            connection.setRequestProperty("Range", range);
        }
        assertEquals(expectedStatus, connection.getResponseCode());
        try (InputStream in = expectedStatus == 200 ? connection.getInputStream() : connection.getErrorStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void playsTheDownloadThroughTheLocalServer() throws Exception {
        BSYVideoDownloader downloader = downloader("media-1002", Definition.LHD);
        downloader.start();
        Wait.until(downloader::isFinished);
        File playlist = new File(context.getFilesDir(), "offline/media-1002/index.m3u8");
        List<DataSource> sources = new CopyOnWriteArrayList<>();
        // Records every source the player opens and reports 16 000 ms media.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sources.add(source);
            return new ShadowMediaPlayer.MediaInfo(16_000, 0);
        });

        IMediaPlayer player = BSYPlayerFactory.createMediaPlayer("10001", "vod-token", "user-1");
        AtomicInteger prepared = new AtomicInteger();
        player.setOnPreparedListener(mp -> prepared.incrementAndGet());
        player.setOfflineData(context, "media-1002", playlist.getAbsolutePath(), Definition.LHD);
        player.prepareAsync();
        Wait.until(() -> prepared.get() == 1);
        // The player opens the playlist by its absolute path under the local server on port 8686.
        String local = "http://127.0.0.1:8686" + playlist.getAbsolutePath();
        assertEquals(DataSource.toDataSource(local), sources.get(0));

        // What the decoder reads through the server: the playlist, the key in clear, a segment range.
        String base = local.substring(0, local.lastIndexOf('/') + 1);
        assertEquals(new String(Files.readAllBytes(playlist.toPath()), StandardCharsets.UTF_8),
                new String(get(local, null, 200), StandardCharsets.UTF_8));
        List<String> uris = uris(playlist);
        // Through the server the key comes back as the original bytes, although the file on disk
        // differs.
        assertArrayEquals(vod.key("media-1002"), get(base + uris.get(0), null, 200));
        byte[] segment = vod.content("/vod/hls/media-1002/lhd/seg1.ts");
        // bytes=1000-1099 is inclusive, 100 bytes; copyOfRange's end 1100 is exclusive, so both
        // cover the same span. The server answers 200.
        assertArrayEquals(Arrays.copyOfRange(segment, 1000, 1100), get(base + uris.get(2), "bytes=1000-1099", 200));
        // A file in the files directory that is not part of the download.
        File outside = new File(context.getFilesDir(), "outside.txt");
        Files.write(outside.toPath(), new byte[]{1});
        get("http://127.0.0.1:8686" + outside.getAbsolutePath(), null, 404);

        // A speed change reloads the source: still through the local server.
        player.start();
        // Changing the speed makes the player open a second source, again the local playlist.
        player.setSpeed(1.5f);
        Wait.until(() -> sources.size() == 2);
        assertEquals(DataSource.toDataSource(local), sources.get(1));
        player.release();
    }
}
