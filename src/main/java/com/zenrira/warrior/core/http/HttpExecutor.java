/*
 * Runs a Request through HttpUtils and turns the JSON reply into a result, or into an error code
 * for a Callback on the main thread. enqueueParsed runs execute on the ThreadUtils executor.
 * execute checks the reply's "code" against the request's expected codes, then parses it or
 * returns the raw string. Each delivery checks disposed, then cancels the request and removes it
 * from its tracker.
 */
package com.zenrira.warrior.core.http;

import com.zenrira.warrior.core.thread.ThreadUtils;

import net.jalrinor.HttpApiException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class HttpExecutor {

    public static void deliverSuccess(final Request request, final Callback callback, final Object data){
        notifySuccess(request, callback, data);
    }
    /**
     * The disposed check runs on the main thread just before the callback, so a cancel() made
     * after posting still suppresses it. With a null callback nothing is posted, so the request is
     * neither cancelled nor removed from its tracker.
     */
    private static <T>void notifySuccess(final Request request, final Callback<T> callback, final T data){
        if (callback != null) {
            ThreadUtils.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    if (!request.disposed) {
                        callback.onSuccess(data);
                    }
                    request.cancel();

                    if(request.tracker != null){
                        request.tracker.remove(request);
                    }
                }
            });
        }
    }

    public static void deliverFailure(final Request request, final Callback callback, final int code, final String message, final Exception e){
        notifyFailure(request, callback, code, message,e );
    }
    /**
     * Same main-thread sequence as notifySuccess, for an error code, message and exception.
     */
    private static void notifyFailure(final Request request, final Callback callback, final int code, final String message, final Exception e){
        if (callback != null) {
            ThreadUtils.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    if (!request.disposed) {
                        callback.onFailure(code, message, e);
                    }
                    request.cancel();

                    if(request.tracker != null){
                        request.tracker.remove(request);
                    }
                }
            });
        }
    }

    /**
     * Must stay equal to the default expected code in Request.Builder.
     */
    private static final int SUCCESS_CODE = 1;
    private static final String JSON_KEY_CODE = "code";
    private static final String JSON_KEY_MSG = "msg";
    private static final String JSON_KEY_DATA = "data";


    /**
     * 安装缓存
     */
    public static void installCache(File directory, long maxSize){
        HttpUtils.installResponseCache(
                directory,
                maxSize);
    }


    /**
     * async request (callback's data is a string type)
     */
    public static void enqueue(Request request, Callback<String> callback){
        enqueueParsed(request, callback, null);
    }


    /**
     * async request (this is parsed data. if parser == null, the data is a string type)
     */
    public static <T>void enqueueParsed(final Request request, final Callback<T> callback, final Parser<T> parser){
        // Errors map to codes: unknown host -3, timeout -2, other IO -1, bad JSON -4, an API code
        // mismatch passes the server's code through, and anything else 0. Java requires the two
        // IOException subclasses to be caught before IOException.
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    T t = execute(request, parser);
                    // A request cancelled in flight gets no success delivery, so it is never
                    // removed from its tracker.
                    if (request.disposed) {
                        return;
                    }
                    deliverSuccess(request, callback, t);

                } catch (UnknownHostException e) {
                    deliverFailure(request, callback, ErrorCodes.ERROR_UNKNOWN_HOST, e.getMessage(), e);
                } catch (SocketTimeoutException e) {
                    deliverFailure(request, callback, ErrorCodes.ERROR_TIMEOUT, e.getMessage(), e);
                } catch (IOException e) {
                    deliverFailure(request, callback, ErrorCodes.ERROR_IO, e.getMessage(), e);
                } catch (JSONException e) {
                    deliverFailure(request, callback, ErrorCodes.ERROR_JSON, e.getMessage(), e);
                } catch (HttpApiException e) {
                    deliverFailure(request, callback, e.getApiCode(), e.getMessage(), e);
                } catch (Exception e) {
                    deliverFailure(request, callback, ErrorCodes.ERROR_UNKNOWN, e.getMessage(), e);
                }
            }
        });
    }

    /**
     * blocking request
     *
     * @return result's data, if parser == null, the data is a string type
     */
    public static <T> T execute(final Request request,final Parser<T> parser)
            throws IOException, JSONException, HttpApiException {
        // Returns null without parsing if the request was cancelled during the network call. A
        // reply {"code":1} passes the default set {1}. {"code":0} throws HttpApiException(0, ""),
        // and a missing code also reads as 0 through optInt.
        String result = HttpUtils.executeRequest(request);
        if (request.disposed) {
            return null;
        }
        JSONObject json = new JSONObject(result);
        int code = json.optInt(JSON_KEY_CODE);
        String msg = json.optString(JSON_KEY_MSG);
        if (!request.expectedCodes.contains(code)) {
            throw new HttpApiException(code, msg);
        }

        if (parser != null) {
            return parser.parse(json);
        } else {
            // Unchecked cast: with no parser, T must be String, which enqueue ensures.
            return (T) result;
        }
    }


}
