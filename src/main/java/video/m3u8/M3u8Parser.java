/*
 * Downloads an HLS playlist over HTTP and builds an M3u8Playlist from it line by line: key tags
 * become key items, other non-comment lines become segment items, and the full text is kept as
 * content. A line ending in m3u8 makes parse start over on that nested playlist, resolved against
 * the current playlist's base URL, and return its result instead. A non-200 response yields null,
 * while a missing #EXTM3U header or an empty key URI throws DownloadException.
 */
package video.m3u8;

import android.text.TextUtils;

import com.zenrira.warrior.video.downloader.DownloadException;
import com.zenrira.warrior.video.utils.VideoLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import app.m3u8.M3u8KeyItem;
import app.m3u8.M3u8Playlist;
import app.m3u8.M3u8TsItem;
import common.StreamUtils;

public class M3u8Parser {
    public static final String TAG = "DYM3u8Utils";

    // 取出 #EXT-X-KEY 标签中 URI="..." 引号内的值
    private static String extractKeyUri(String m3u8KeyTag) {
        int keyStart = m3u8KeyTag.indexOf("URI=");
        if (keyStart != -1) {
            int keyEnd = m3u8KeyTag.indexOf(",IV");
            if (keyEnd == -1) {
                keyEnd = m3u8KeyTag.length();
            }
            // Skips URI= plus the opening quote and drops the character just before ,IV, the
            // closing quote; for URI="k.key",IV=... this gives k.key.
            return m3u8KeyTag.substring(keyStart + 4 + 1, keyEnd - 1);
        }
        return null;
    }

    /**
     * 读取并解析 m3u8 获取 M3u8Playlist 对象
     * 内部含有二级 m3u8 时递归解析二级 m3u8
     *
     * @param m3u8Url
     * @return 解析结果，响应码不是 200 时返回 null
     * @throws IOException
     */
    public static M3u8Playlist parse(String m3u8Url) throws IOException {
        VideoLog.d(TAG, "开始读取解析 m3u8 文件 url=" + m3u8Url);
        HttpURLConnection conn = null;
        BufferedReader reader = null;

        try {
            conn = (HttpURLConnection) new URL(m3u8Url).openConnection();
            int responseCode = conn.getResponseCode();
            VideoLog.d(TAG, "responseCode=" + responseCode);

            if (responseCode == HttpURLConnection.HTTP_OK) {
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                M3u8Playlist playlist = new M3u8Playlist();
                playlist.setFileUri(m3u8Url);

                StringBuilder textBuilder = new StringBuilder();
                String line = null;
                boolean isM3u8 = false;
                while ((line = reader.readLine()) != null) {
                    textBuilder.append(line).append("\n");

                    // Tested before the # branch, so the first nested-playlist line wins and any
                    // lines after it are never read.
                    if (line.endsWith("m3u8")) {// 二级 m3u8
                        return parse(playlist.getBaseUrl() + line);
                    } else if (line.startsWith("#")) {
                        if (!isM3u8 && line.equals("#EXTM3U")) {
                            isM3u8 = true;
                        }
                        if (line.startsWith("#EXT-X-KEY:")) {
                            String keyUri = extractKeyUri(line);
                            VideoLog.d(TAG, "m3u8KeyUri=" + keyUri);
                            if (!TextUtils.isEmpty(keyUri)) {
                                playlist.addItem(new M3u8KeyItem(keyUri));
                            } else {
                                VideoLog.e(TAG, "解析 m3u8 key 失败=" + line);
                                throw new DownloadException("解析 m3u8 key 失败=" + line);
                            }
                        }
                    } else if (!TextUtils.isEmpty(line.trim())) {
                        // Blank lines are skipped; any other line is kept as a segment reference
                        // exactly as written.
                        playlist.addItem(new M3u8TsItem(line));
                    }
                }
                playlist.setContent(textBuilder.toString());
                // Checked only after the whole body is read, so the header may sit on any line.
                if (!isM3u8) {
                    throw new DownloadException("非法的 m3u8 文件 content=" + playlist.toString());
                }
                VideoLog.d(TAG, "读取解析完毕 m3u8=" + playlist.toString());
                return playlist;
            }

            return null;
        } finally {
            // Runs on every exit, including the early return for a nested playlist and any thrown
            // exception.
            StreamUtils.closeQuietly(conn);
            StreamUtils.closeQuietly(reader);
        }
    }
}
