/* Stand-in for Herewhite's Room: a joined whiteboard room with its camera, as the SDK drives it. */
package com.herewhite.sdk;

import com.herewhite.sdk.domain.CameraConfig;

public class Room {
    private final WhiteboardView view;
    private double zoomScale = 1.0;
    private boolean operationsDisabled;
    private boolean connected = true;

    Room(WhiteboardView view) {
        this.view = view;
    }

    public void disableOperations(boolean disable) {
        operationsDisabled = disable;
    }

    public double getZoomScale() {
        return zoomScale;
    }

    public void moveCamera(CameraConfig camera) {
        if (camera.getScale() != null) {
            zoomScale = camera.getScale();
        }
    }

    public void refreshViewSize() {
        view.requestLayout();
    }

    public void disconnect() {
        connected = false;
    }
}
