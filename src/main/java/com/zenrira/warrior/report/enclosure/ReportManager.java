/*
 * Sends report events to the server, fetching a token per tag first. send checks the tag's token
 * and state. With no token it starts requestToken and parks the task in ReportHandler's queue;
 * with a token it signs the event and posts it. A successful token response stores the token and
 * starts the handler loop, which feeds queued tasks back into send. The tokens and states maps are
 * shared by send, the HTTP callbacks and clearToken. A failed token request fails the tag's queued
 * tasks.
 */
package com.zenrira.warrior.report.enclosure;

import android.os.Looper;
import android.text.TextUtils;

import com.zenrira.warrior.core.http.Callback;
import com.zenrira.warrior.core.http.HttpExecutor;
import com.zenrira.warrior.core.http.Request;
import com.zenrira.warrior.core.http.RequestBody;
import com.zenrira.warrior.report.request.ReportUrlProvider;

import app.async.ResultListener;
import app.playback.retry.RetryMode;
import common.Md5Utils;
import common.TokenGenerator;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报表上报的入口类
 * 功能：
 * 1) 包括签名处理、请求token
 * 2) 请求信息的组装
 * 3) 请求参数与请求结果解析
 * 4) 把请求结果通知外部调用方
 */
public class ReportManager {

    private static ReportManager instance;

    /**
     * Token by tag; a missing entry means a new token must be fetched before sending.
     */
    private HashMap<String, String> tokens;
    /**
     * State by tag: GENERATE while a token request is in flight, ENDED once a token was stored,
     * and absent before the first request or after a failed one.
     */
    private HashMap<String, TokenState> states;
    private ReportHandler handler;

    private ReportManager() {
        tokens = new HashMap<>();
        states = new HashMap<>();
        // Bound to the main looper, so queued tasks are dispatched on the main thread.
        handler = new ReportHandler(Looper.getMainLooper());
    }

    public static ReportManager getInstance() {
        if (instance == null) {
            synchronized (ReportManager.class) {
                if (instance == null) {
                    instance = new ReportManager();
                }
            }
        }
        return instance;
    }

    /**
     * 组装签名参数
     * a)取当前时间戳（秒）
     * b)appKey = md5(currentTime)[0,16]
     * c)nonce 由 key 生成
     * d)sig = md5(nonce + md5(currentTime)[15,rear])
     *
     * @return 组装好的键值对
     */
    private HashMap<String, Object> buildSignedParams(String key) {
        HashMap<String, Object> map = new HashMap<>();

        long currentTime = System.currentTimeMillis() / 1000;

        String md = Md5Utils.md5Hex(currentTime + "");

        // substring(0, 16) and substring(15) need a digest of at least 16 characters. With a
        // 32-character hex digest, the tail is 17 characters long and shares index 15 with appKey.
        String appKey = md.substring(0, 16);

        String nonce = TokenGenerator.generateToken(key);

        String seed = nonce + md.substring(15, md.length());

        String sig = Md5Utils.md5Hex(seed);

        map.put("appKey", appKey);
        map.put("nonce", nonce);
        map.put("sig", sig);
        map.put("timestamp", currentTime + "");

        return map;
    }

    /**
     * 请求新token
     *
     * @param key 请求标识
     */
    public void requestToken(final String key) {

        HashMap<String, Object> params = buildSignedParams(key);

        Request request = new Request.Builder()
                .url(ReportUrlProvider.currentBaseUrl().concat(ReportUrlProvider.SHAKE_PATH))
                .post(RequestBody.fromMap(params))
                .build();

        HttpExecutor.enqueue(request, new Callback<String>() {

            @Override
            public void onSuccess(String result) {
                try {
                    // Expects {"data":{"accessToken":...}}. On a parse error nothing is stored,
                    // and the key's queued tasks fail.
                    JSONObject json = new JSONObject(result);
                    JSONObject data = json.getJSONObject("data");
                    String token = data.getString("accessToken");

                    states.put(key, TokenState.ENDED);
                    tokens.put(key, token);

                    // 通知开始任务
                    handler.sendEmptyMessage(ReportHandler.MSG_START);

                } catch (JSONException e) {
                    e.printStackTrace();
                    failQueued(key, e);
                }
            }

            @Override
            public void onFailure(int errCode, String msg, Throwable e) {
                failQueued(key, e);
            }

        });
    }

    /**
     * A token request that failed ends the key's GENERATE state, so the next send asks again, and
     * fails the tasks queued for it.
     */
    private void failQueued(String key, Throwable e) {
        states.remove(key);
        handler.failByTag(key, e);
    }

    /**
     * 执行上报请求
     */
    public void send(final RetryMode retryMode, final ReportEvent event, final String tag, final ResultListener<Object> callback) {

        // Also true after a -1003 error removed the token while the state is still ENDED, which
        // starts a fresh token request.
        if (TextUtils.isEmpty(tokens.get(tag)) && states.get(tag) != TokenState.GENERATE) {
            states.put(tag, TokenState.GENERATE);
            requestToken(tag);
        }

        // While the token is pending, the task waits in the queue, and the handler loop later
        // calls send again with the same arguments.
        if (states.get(tag) == TokenState.GENERATE) {
            ReportTask task = new ReportTask(retryMode, event, tag, callback);
            handler.enqueue(task);
        } else {
            // The token goes both into the URL through EVENT_PATH and into the signature, so both
            // use the tag's current value.
            Request request = new Request.Builder()
                    .url(ReportUrlProvider.currentBaseUrl().concat(String.format(ReportUrlProvider.EVENT_PATH, tokens.get(tag))))
                    .post(RequestBody.fromMap(event.sign(tokens.get(tag))))
                    .build();

            HttpExecutor.enqueue(request, new Callback<String>() {
                @Override
                public void onSuccess(String result) {
                    if (null != callback) {
                        callback.onSuccess(result);
                    }
                }

                @Override
                public void onFailure(int errCode, String msg, Throwable e) {
                    // Error -1003 drops the cached token and requeues the task without calling the
                    // callback. Trace: token removed, then dispatch calls send, the state becomes
                    // GENERATE and a token is requested, the task is requeued, the new token is
                    // stored, and the task is resent with a fresh sig.
                    if (errCode == -1003) {
                        tokens.remove(tag);
                        handler.enqueue(new ReportTask(retryMode, event, tag, callback));
                    } else {
                        if (null != callback) {
                            callback.onFailure(e);
                        }
                    }
                }
            });
        }
    }

    /**
     * Only a tag with a stored token is removed alone. A null tag, an unknown tag, or a tag whose
     * token is still being fetched clears all tokens, states and queued tasks and stops the
     * dispatch loop.
     */
    public void clearToken(String tag) {
        if (!TextUtils.isEmpty(tokens.get(tag))) {
            tokens.remove(tag);
            states.remove(tag);
            // Queue changes go through the handler so that they run on its thread.
            handler.obtainMessage(ReportHandler.MSG_REMOVE, tag).sendToTarget();
        } else {
            tokens.clear();
            states.clear();
            handler.obtainMessage(ReportHandler.MSG_CLEAR).sendToTarget();
        }
    }

    public enum TokenState {
        GENERATE, ENDED
    }

}
