package common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zenrira.warrior.core.NetWatchDog;
import com.zenrira.warrior.core.utils.AesUtils;
import com.zenrira.warrior.core.utils.DesUtils;
import com.zenrira.warrior.core.utils.TimeUtils;
import com.zenrira.warrior.video.downloader.DownloadException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.charset.StandardCharsets;
import java.util.List;

import app.m3u8.M3u8Item;
import app.m3u8.M3u8KeyItem;
import app.m3u8.M3u8Playlist;
import app.m3u8.M3u8TsItem;
import backend.BackendStandIn;
import util.NetworkUtils;
import video.m3u8.FileSizeFormatter;
import video.m3u8.M3u8Parser;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    @Test
    public void timesAreFormattedByTheirRange() {
        // 65_000 ms is 1 min 5 s, and below an hour the hour field is left out.
        assertEquals("01:05", TimeUtils.stringForTime(65_000));
        // 3_725_000 ms is 1 h 2 min 5 s, so the hour field appears.
        assertEquals("01:02:05", TimeUtils.stringForTime(3_725_000));
        // The boolean forces the hour field even when it is zero.
        assertEquals("00:01:05", TimeUtils.stringForTime(true, 65_000));
        // formatStudyTime takes seconds: 9_000 s is 2 h 30 min.
        assertEquals("2小时30分钟", TimeUtils.formatStudyTime(9_000));
        // 1_200 s is 20 min, and the hour part is dropped when it is zero.
        assertEquals("20分钟", TimeUtils.formatStudyTime(1_200));
        // formatAnswerTime takes epoch seconds, hence the division by 1000.
        int now = (int) (System.currentTimeMillis() / 1000);
        assertEquals("刚刚", TimeUtils.formatAnswerTime(now - 30));
        // 150 s is 2.5 min, shown as 2, so minutes are truncated.
        assertEquals("2分钟前", TimeUtils.formatAnswerTime(now - 150));
        // 3 h 10 s ago shows only whole hours.
        assertEquals("3小时前", TimeUtils.formatAnswerTime(now - 3 * 3600 - 10));
        // Both parse the same text with the same layout, so the millisecond values must agree.
        assertEquals(TimeUtils.getTimeMillis("2026-01-02 03:04:05"),
                TimeUtils.stringToDate("2026-01-02 03:04:05", TimeUtils.PATTERN1).getTime());
        // Text that does not parse gives 0 rather than an exception.
        assertEquals(0, TimeUtils.getTimeMillis("not a time"));
    }

    @Test
    public void fileSizesPickTheirUnitAndPrecision() {
        FileSizeFormatter formatter = FileSizeFormatter.getInstance();
        // Below 1 KB the count stays in bytes with no decimals.
        assertEquals("512 B", formatter.format(512));
        // 1536 / 1024 = 1.5, so one decimal is kept for small values.
        assertEquals("1.5 KB", formatter.format(1536));
        // 200 KB shows no decimal, so the precision falls as the value grows within a unit.
        assertEquals("200 KB", formatter.format(200 * 1024));
        assertEquals("2.5 MB", formatter.format(5 * FileSizeFormatter.BYTES_PER_MB / 2));
        // Gigabytes keep one decimal even for a whole number.
        assertEquals("3.0 GB", formatter.format(3 * FileSizeFormatter.BYTES_PER_GB));
    }

    @Test
    public void ciphersRoundTripAndDigestsMatch() throws Exception {
        byte[] key = AesUtils.generateKey("seed");
        // 16 bytes is a 128-bit AES key, derived from the seed text.
        assertEquals(16, key.length);
        String sealed = AesUtils.encryptToBase64(key, "segment key");
        assertEquals("segment key", AesUtils.decryptFromBase64(key, sealed));
        try {
            // A key derived from a different seed must make decryption throw rather than return
            // wrong text.
            AesUtils.decryptFromBase64(AesUtils.generateKey("other"), sealed);
            fail("a wrong key must not open it");
        } catch (Exception expected) {
        }
        byte[] clear = "hello".getBytes(StandardCharsets.UTF_8);
        // The bytes from deriveIv serve here as the DES key for the round trip.
        byte[] desKey = DesUtils.deriveIv("seed");
        assertArrayEquals(clear, DesUtils.decrypt(desKey, DesUtils.encrypt(desKey, clear)));
        // This is the standard MD5 test vector for "abc".
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Utils.md5Hex("abc"));
    }

    @Test
    public void playlistIsParsedFromTheServer() throws Exception {
        BackendStandIn backend = BackendStandIn.start();
        try {
            backend.route("/hls/index.m3u8", call -> BackendStandIn.Reply.json(
                    "#EXTM3U\n#EXT-X-KEY:METHOD=AES-128,URI=\"key.bin\",IV=0x01\n#EXTINF:4,\na.ts\n#EXTINF:4,\nb.ts\n#EXT-X-ENDLIST"));
            // The master lists only a variant URI, so the parser has to follow it, resolving it
            // against the master's URL, which is why getFileUri is the index playlist.
            backend.route("/hls/master.m3u8", call -> BackendStandIn.Reply.json("#EXTM3U\nindex.m3u8"));
            backend.route("/hls/page.m3u8", call -> BackendStandIn.Reply.json("<html>"));

            M3u8Playlist playlist = M3u8Parser.parse(backend.url() + "/hls/master.m3u8");
            assertEquals(backend.url() + "/hls/index.m3u8", playlist.getFileUri());
            List<M3u8Item> items = playlist.getItemList();
            // Three items: the key line and the two segments; the #EXTINF lines do not become
            // items of their own.
            assertEquals(3, items.size());
            assertTrue(items.get(0) instanceof M3u8KeyItem);
            assertEquals("key.bin", items.get(0).getUri());
            assertTrue(items.get(2) instanceof M3u8TsItem);
            assertEquals("b.ts", items.get(2).getUri());

            assertNull(M3u8Parser.parse(backend.url() + "/hls/missing.m3u8"));
            try {
                // A 200 reply whose body is not a playlist throws DownloadException instead of
                // giving null.
                M3u8Parser.parse(backend.url() + "/hls/page.m3u8");
                fail("not a playlist");
            } catch (DownloadException expected) {
            }
        } finally {
            backend.stop();
        }
    }

    @Test
    public void networkTypeTellsWifiFromMobile() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);

        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        // With only Wi-Fi info present the type is WIFI.
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        assertEquals("WIFI", NetworkUtils.getNetworkType(context));

        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        // For mobile the active network info is also set, which hasNet relies on here.
        shadowOf(manager).setActiveNetworkInfo(mobile);
        assertEquals("MOBILE", NetworkUtils.getNetworkType(context));
        assertTrue(NetWatchDog.hasNet(context));

        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        // With no network info and no active network the type is NONE and hasNet is false.
        shadowOf(manager).setActiveNetworkInfo(null);
        assertEquals("NONE", NetworkUtils.getNetworkType(context));
        assertFalse(NetWatchDog.hasNet(context));
    }

    @Test
    public void saasPackageIsOnlyTheSaasApp() {
        // The test runs under the test package, which is not the SaaS app's package.
        assertFalse(SaasPackageChecker.isSaasPackage());
    }
}
