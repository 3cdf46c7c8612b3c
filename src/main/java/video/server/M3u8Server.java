/*
 * Serves playlist, segment and key files from local storage through an embedded NanoHTTPD server.
 * toLocalUrl must run first: it turns a URL's path into a loopback URL and sets basePath, and
 * serve only answers for existing files whose canonical path lies under that directory. Key files
 * are decrypted with a value derived from the device fingerprint and returned whole; other files
 * are streamed, honouring a byte Range header.
 */
package video.server;

import android.net.Uri;
import android.text.TextUtils;

import com.zenrira.warrior.core.BSYSdk;
import com.zenrira.warrior.core.utils.AesUtils;
import com.zenrira.warrior.nanohttpd.http.IHTTPSession;
import com.zenrira.warrior.nanohttpd.http.NanoHTTPD;
import com.zenrira.warrior.nanohttpd.http.response.Response;
import com.zenrira.warrior.nanohttpd.http.response.Status;
import com.zenrira.warrior.video.utils.VideoLog;

import common.DeviceFingerprint;
import common.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;

public class M3u8Server extends NanoHTTPD {

    private static final String TAG = "M3U8HttpServer";
    private static final int PORT = 8686;
    public String basePath = null;

    public M3u8Server() {
        super(PORT);
    }

    public M3u8Server(int port) {
        super(port);
    }

    @Override
    public Response handle(IHTTPSession session) {
        return super.handle(session);
    }

    @Override
    public Response serve(IHTTPSession session) {
        String requestUrl = session.getUri();
        VideoLog.d(TAG, "requestUrl:" + requestUrl);
        // The request path is used directly as a file system path.
        File file = new File(requestUrl);
        // Default reply, returned unchanged when the file is missing, lies outside basePath, or
        // reading it fails.
        Response response = Response.newFixedLengthResponse(
                Status.NOT_FOUND,
                "text/html",
                "file not found：" + requestUrl
        );
        if (file.exists() && isInBasePath(file)) {
            try {
                String suffix = requestUrl.substring(requestUrl.lastIndexOf(".") + 1);
                FileInputStream is = new FileInputStream(file);
                // Anything not ending in .m3u8 or .key, ts segments included, goes out as
                // video/mpeg.
                String fileType = "video/mpeg";
                if ("m3u8".equals(suffix)) {
                    fileType = "video/x-mpegURL";
                } else if ("ts".equals(suffix)) {
                    // ts 分片按 video/mpeg 返回
                } else if ("key".equals(suffix)) {
                    byte[] data = new byte[is.available()];
                    is.read(data);
                    StreamUtils.closeQuietly(is);
                    byte[] decrypted = decrypt(data);// 解密
                    return Response.newFixedLengthResponse(Status.OK, fileType, decrypted);
                }
                Map<String, String> headers = session.getHeaders();
                // The end is exclusive and starts as the byte count available from the freshly
                // opened stream, so without a Range header the whole file is sent.
                long[] range = {0, is.available()};
                parseRange(headers.get("range"), range);
                is.skip(range[0]);
                // For Range bytes=100-199 the stream skips 100 bytes and sends 100.
                response = Response.newFixedLengthResponse(Status.OK, fileType, is, range[1] - range[0]);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return response;
    }

    public String toLocalUrl(String url) {
        Uri uri = Uri.parse(url);
        String path;
        if (null == uri.getScheme()) {// 相对路径
            path = uri.getPath();
        } else {// 完整路径
            path = uri.getPath();
        }
        if (null != path) {
            int lastSlash = path.lastIndexOf("/");
            this.basePath = path.substring(0, lastSlash + 1);

            return String.format("http://127.0.0.1:%d%s", port, path);
        }
        return null;
    }

    private boolean isInBasePath(File file) {
        if (basePath == null) {
            return false;
        }
        try {
            String base = new File(basePath).getCanonicalPath();
            String target = file.getCanonicalPath();
            // Appending the separator keeps a sibling such as /v/ab from matching the base /v/a.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    public void startServer() {
        // Returns early when already running, so a second call does not start another listener.
        if (isAlive()) {
            return;
        }
        try {
            // Installed before start so every accepted connection is counted and tracked by
            // ServerSessionTracker.
            setRequestExecutor(new ServerSessionTracker());// 主动设置请求队列管理器
            start(5000, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopServer() {
        stop();
    }

    /**
     * 解密
     */
    private byte[] decrypt(byte[] data) {
        String fingerprint = DeviceFingerprint.getFingerprint(BSYSdk.getContext());
        try {
            return AesUtils.decrypt(AesUtils.deriveIv(fingerprint), data);
        } catch (Exception e) {
            VideoLog.d(TAG, "解密失败");
        }
        // When decryption throws, an empty array is returned and the client receives a 200 with an
        // empty body.
        return new byte[]{};
    }

    /**
     * 解析http请求头的Range部分
     * @param rangeValue 请求头range值
     * @param range long[]{start, end (exclusive)}
     */
    private void parseRange(String rangeValue, long[] range) {
        if (TextUtils.isEmpty(rangeValue)) {
            return;
        }
        try {
            // Takes the text after the last =, so bytes=0-499 gives start 0 and exclusive end 500;
            // with bytes=500- only the start changes.
            String ranges = rangeValue.substring(rangeValue.lastIndexOf("=") + 1);
            if (!TextUtils.isEmpty(ranges)) {
                String[] split = ranges.split("-");
                if (split.length >= 1) {
                    range[0] = Long.valueOf(split[0]);
                }
                if (split.length >= 2) {
                    range[1] = (Integer.valueOf(split[1]) + 1);
                }
            }
        } catch (Exception e) {
            // A number that fails to parse leaves the values already set, so a bad end keeps the
            // full-file end.
            e.printStackTrace();
        }
    }
}
