/*
 * Performs one blocking HttpURLConnection exchange for a Request and returns the body as text.
 * executeRequest opens a connection configured by openConnection (15 s connect and read timeouts,
 * caching, redirects, headers, content type) and writes the body for POST. It treats any status
 * other than 200 as an error and reads the reply through readStream. installResponseCache sets up
 * the platform HttpResponseCache that setUseCaches draws on.
 */
package com.zenrira.warrior.core.http;

import android.net.http.HttpResponseCache;
import android.text.TextUtils;

import common.Logger;
import common.StreamUtils;

import net.jalrinor.NetworkException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

class HttpUtils {

    private static final String METHOD_GET = "GET";
    private static final String METHOD_POST = "POST";

    private static final int TIMEOUT_MS = 15 * 1000;

    private static final String CHARSET_UTF8 = "utf-8";

    private static final String TAG = "HttpUtils";

    public static void installResponseCache(File directory, long maxSize){
        try {
            HttpResponseCache.install(
                    directory,
                    maxSize);
        }catch(IOException e){
            e.printStackTrace();
        }
    }


    /**
     * 处理request
     */
    public static String executeRequest(Request request) throws IOException {
        String result = null;

        HttpURLConnection connection = null;
        OutputStream dataOut = null;

        try {

            long startTime = System.currentTimeMillis();
            connection = HttpUtils.openConnection(request);
            // 打开连接, 可能会发送打开连接请求
            connection.connect();

            // Only POST writes a body, and it dereferences body without a check;
            // Request.Builder.method requires a body for POST.
            if(request.method.equals(METHOD_POST)){
                RequestBody body = request.body;
                dataOut = connection.getOutputStream();
                body.writeTo(dataOut);
                dataOut.flush();
            }

            // http response code
            final int code = connection.getResponseCode();

            // Any other status, even 201 or 204, becomes a NetworkException carrying the error
            // stream text when there is one.
            if (code != HttpURLConnection.HTTP_OK) {
                InputStream errorStream = connection.getErrorStream();
                String errorResult = errorStream == null ? null : HttpUtils.readStream(errorStream);
                throw new NetworkException("http response code exception code=" + connection.getResponseCode() + ", errorResult=" + errorResult);
            }

            // 接受返回的数据
            result = HttpUtils.readStream(connection.getInputStream());

            Logger.debug(TAG, "do request=" + request);

            Logger.debug(TAG, "do response use time=" + (System.currentTimeMillis()-startTime) + " result=" + result);

        }finally {
            // Runs whether the exchange returned or threw, so the connection and output stream are
            // closed on both paths.
            StreamUtils.close(connection);
            StreamUtils.close(dataOut);
        }
        return result;
    }


    private static HttpURLConnection openConnection(Request request)
            throws IOException {
        // 创建http连接对象
        URL url = new URL(request.url);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();

        // 设置connect timeout
        connection.setConnectTimeout(TIMEOUT_MS);

        // 设置read timeout
        connection.setReadTimeout(TIMEOUT_MS);

        // 设置是否使用缓存.
        connection.setUseCaches(true);

        // setDefaultUseCaches changes the default for every later URLConnection, not only this
        // one.
        connection.setDefaultUseCaches(true);

        connection.setInstanceFollowRedirects(true);

        // 设置请求方式
        connection.setRequestMethod(request.method);

        // Headers are applied before Content-Type, so the body's content type replaces any
        // Content-Type header given in the request.
        setRequestHeaders(connection, request.headers);

        // 是否允许DoOutput
        if (request.method.equals(METHOD_POST)) {
            // post的时候需要设置为true
            connection.setDoOutput(true);
        }

        if(request.body != null && !TextUtils.isEmpty(request.body.getContentType())){
            connection.setRequestProperty("Content-Type", request.body.getContentType());
        }

        // default: Connection: Keep-Alive
        connection.addRequestProperty("Connection", "Keep-Alive");

        return connection;
    }




    private static void setRequestHeaders(HttpURLConnection connection,
                                          Map<String, String> headers) {
        if (connection == null || headers == null || headers.isEmpty()) {
            return;
        }
        for (String head : headers.keySet()) {
            connection.setRequestProperty(head, headers.get(head));
        }
    }

    /**
     * Reads to the end in 1 KiB chunks and decodes with the platform default charset. The stream
     * is closed even when reading fails.
     */
    public static String readStream(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            byte[] data = out.toByteArray();
            return new String(data);
        } finally {
            StreamUtils.close(in);
        }
    }
}
