/*
 * Stand-in for the video-on-demand backend: the media detail API and the HLS files its play URLs
 * name (playlist, AES-128 key, segments), from vod.json beside this file. Files are served whole or
 * by Range (206 with Content-Range); it keeps the Range headers it gets.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.zenrira.warrior.video.usecase.ApiHostConfig;

public class VodService {

    private static final String FILES = "/vod/hls/";
    private final JSONObject data;
    private final String base;
    /** The Range headers received, in order ("path range"). */
    public final List<String> ranges = new CopyOnWriteArrayList<>();
    /** A file path whose next request from byte 0 is held after half its bytes (see hold). */
    public volatile String holdNext;
    public final Semaphore holdRelease = new Semaphore(0);

    private static final Map<BackendStandIn, VodService> SERVICES = Collections.synchronizedMap(new WeakHashMap<>());

    /** The VOD service of a started stand-in. */
    public static VodService of(BackendStandIn backend) {
        return SERVICES.get(backend);
    }

    VodService(BackendStandIn backend) throws IOException {
        SERVICES.put(backend, this);
        try {
            data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/vod.json")), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        base = backend.url();
        ApiHostConfig.devHost = base;
        backend.route("/vod/v1/platform/media/detail", this::detail);
        backend.route(FILES, this::file);
    }

    private JSONObject media(String mediaId) throws JSONException {
        JSONArray all = data.getJSONArray("media");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("mediaId").equals(mediaId)) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    private BackendStandIn.Reply detail(BackendStandIn.Call call) throws JSONException {
        String token = call.query.get("accessToken");
        if (token == null || !data.getJSONArray("tokens").toString().contains("\"" + token + "\"")) {
            return BackendStandIn.Reply.json("{\"code\":-1003,\"msg\":\"token invalid\"}");
        }
        JSONObject media = media(call.query.get("mediaId"));
        if (media == null) {
            return BackendStandIn.Reply.json("{\"code\":-1004,\"msg\":\"media not found\"}");
        }
        JSONArray videos = new JSONArray();
        for (int i = 0; i < media.getJSONArray("videos").length(); i++) {
            JSONObject video = media.getJSONArray("videos").getJSONObject(i);
            videos.put(new JSONObject().put("videoId", video.get("videoId")).put("presetName", video.get("presetName"))
                    .put("size", (long) media.getInt("segments") * media.getInt("segmentBytes"))
                    .put("playURL", playUrl(media.getString("mediaId"), video.getString("presetName"))));
        }
        JSONObject detail = new JSONObject();
        for (String key : new String[]{"mediaId", "title", "description", "status", "coverImage", "createTime"}) {
            detail.put(key, media.get(key));
        }
        detail.put("mediaMetaInfo", new JSONObject().put("videoGroup", videos).put("imageGroup", media.getJSONArray("imageGroup")));
        return BackendStandIn.Reply.json(new JSONObject().put("code", 1).put("msg", "").put("data", detail).toString());
    }

    public String playUrl(String mediaId, String preset) {
        return base + FILES + mediaId + "/" + preset + "/index.m3u8";
    }

    /** The AES-128 key of a media, as its playlist hands it out. */
    public byte[] key(String mediaId) throws JSONException {
        return HexFormat.of().parseHex(media(mediaId).getString("key"));
    }

    /** The bytes of one file below /vod/hls/, or null: index.m3u8, video.key, seg<N>.ts. */
    public byte[] content(String path) throws Exception {
        String[] parts = path.substring(FILES.length()).split("/");
        JSONObject media = parts.length == 3 ? media(parts[0]) : null;
        if (media == null) {
            return null;
        }
        int segments = media.getInt("segments");
        if (parts[2].equals("index.m3u8")) {
            StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:")
                    .append(media.getInt("segmentSeconds")).append("\n#EXT-X-MEDIA-SEQUENCE:0\n")
                    .append("#EXT-X-KEY:METHOD=AES-128,URI=\"video.key\"\n\n");
            for (int i = 0; i < segments; i++) {
                m3u8.append("#EXTINF:").append(media.getInt("segmentSeconds")).append(".0,\nseg").append(i).append(".ts\n");
            }
            return m3u8.append("#EXT-X-ENDLIST\n").toString().getBytes(StandardCharsets.UTF_8);
        }
        if (parts[2].equals("video.key")) {
            return key(parts[0]);
        }
        for (int i = 0; i < segments; i++) {
            if (parts[2].equals("seg" + i + ".ts")) {
                // Stand-in transport-stream bytes, encrypted as HLS does: AES-128-CBC, IV = sequence number.
                byte[] plain = new byte[media.getInt("segmentBytes") - 16];
                new Random(path.hashCode()).nextBytes(plain);
                byte[] iv = new byte[16];
                iv[15] = (byte) i;
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key(parts[0]), "AES"), new IvParameterSpec(iv));
                return cipher.doFinal(plain);
            }
        }
        return null;
    }

    private BackendStandIn.Reply file(BackendStandIn.Call call) throws Exception {
        byte[] body = content(call.path);
        if (body == null) {
            return null;
        }
        String type = call.path.endsWith(".m3u8") ? "application/vnd.apple.mpegurl" : call.path.endsWith(".ts") ? "video/mp2t" : "application/octet-stream";
        String range = call.header("Range");
        int from = 0;
        int to = body.length - 1;
        if (range != null && range.startsWith("bytes=")) {
            ranges.add(call.path + " " + range);
            String[] fromTo = range.substring(6).split("-", -1);
            from = Integer.parseInt(fromTo[0]);
            to = fromTo[1].isEmpty() ? to : Math.min(to, Integer.parseInt(fromTo[1]));
        }
        byte[] part = Arrays.copyOfRange(body, from, to + 1);
        BackendStandIn.Reply reply = new BackendStandIn.Reply(range == null ? 200 : 206, type, part).header("Accept-Ranges", "bytes");
        if (range != null) {
            reply.header("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
        }
        if (from == 0 && call.path.equals(holdNext)) {
            holdNext = null;
            hold(call, reply);
        }
        return reply;
    }

    /**
     * A slow network: sends the first half and waits for holdRelease before the rest. The reply is
     * then complete, so the stand-in's own send after this fails quietly ("headers already sent").
     */
    private void hold(BackendStandIn.Call call, BackendStandIn.Reply reply) throws Exception {
        call.exchange.getResponseHeaders().set("Content-Type", reply.type);
        reply.headers.forEach((k, v) -> call.exchange.getResponseHeaders().set(k, v));
        call.exchange.sendResponseHeaders(reply.status, reply.body.length);
        OutputStream out = call.exchange.getResponseBody();
        out.write(reply.body, 0, reply.body.length / 2);
        out.flush();
        holdRelease.tryAcquire(10, TimeUnit.SECONDS);
        out.write(reply.body, reply.body.length / 2, reply.body.length - reply.body.length / 2);
        out.close();
        throw new IOException("reply sent by hold");
    }
}
