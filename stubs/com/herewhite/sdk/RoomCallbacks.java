/* Stand-in for Herewhite's RoomCallbacks: the room events the SDK's course-ware view handles. */
package com.herewhite.sdk;

import com.herewhite.sdk.domain.RoomPhase;
import com.herewhite.sdk.domain.RoomState;

public interface RoomCallbacks {
    void onCanRedoStepsUpdate(long canRedoSteps);

    void onCanUndoStepsUpdate(long canUndoSteps);

    void onCatchErrorWhenAppendFrame(long userId, Exception error);

    void onDisconnectWithError(Exception error);

    void onKickedWithReason(String reason);

    void onPhaseChanged(RoomPhase phase);

    void onRoomStateChanged(RoomState modifyState);
}
