/* Stand-in for Herewhite's RoomState: the parts of a room state change the SDK reads. */
package com.herewhite.sdk.domain;

public class RoomState {
    private final Double zoomScale;

    public RoomState(Double zoomScale) {
        this.zoomScale = zoomScale;
    }

    public Object getBroadcastState() {
        return null;
    }

    public Object getMemberState() {
        return null;
    }

    public Double getZoomScale() {
        return zoomScale;
    }
}
