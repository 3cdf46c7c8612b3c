/*
 * Stand-in for Herewhite's WhiteSdk (a web renderer, not here). joinRoom connects on the main
 * thread after the call returns: the room's phases and first state go to the callbacks and the
 * promise gets a Room; a room without id or token fails the promise with an SDKError.
 */
package com.herewhite.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.herewhite.sdk.domain.Promise;
import com.herewhite.sdk.domain.RoomPhase;
import com.herewhite.sdk.domain.RoomState;
import com.herewhite.sdk.domain.SDKError;

public class WhiteSdk {
    private final WhiteboardView view;
    private final Handler main = new Handler(Looper.getMainLooper());

    public WhiteSdk(WhiteboardView view, Context context, WhiteSdkConfiguration config, CommonCallbacks callbacks) {
        this.view = view;
        view.loadData("<html><body style=\"background:#ffffff\"></body></html>", "text/html", "utf-8");
    }

    public void joinRoom(RoomParams params, RoomCallbacks callbacks, Promise<Room> promise) {
        main.post(() -> {
            if (params.uuid == null || params.uuid.isEmpty() || params.roomToken == null || params.roomToken.isEmpty()) {
                promise.catchEx(new SDKError("room uuid or token missing"));
                return;
            }
            callbacks.onPhaseChanged(RoomPhase.connecting);
            callbacks.onPhaseChanged(RoomPhase.connected);
            callbacks.onRoomStateChanged(new RoomState(1.0));
            promise.then(new Room(view));
        });
    }
}
