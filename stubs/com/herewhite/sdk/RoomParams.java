/* Stand-in for Herewhite's RoomParams: the room, its token and the member joining it. */
package com.herewhite.sdk;

import com.herewhite.sdk.domain.MemberInformation;

public class RoomParams {
    final String uuid;
    final String roomToken;
    final MemberInformation memberInfo;
    boolean writable = true;
    boolean disableCameraTransform;

    public RoomParams(String uuid, String roomToken, MemberInformation memberInfo) {
        this.uuid = uuid;
        this.roomToken = roomToken;
        this.memberInfo = memberInfo;
    }

    public void setWritable(boolean writable) {
        this.writable = writable;
    }

    public void setDisableCameraTransform(boolean disableCameraTransform) {
        this.disableCameraTransform = disableCameraTransform;
    }
}
