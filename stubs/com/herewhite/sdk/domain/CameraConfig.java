/* Stand-in for Herewhite's CameraConfig: a camera move, as the course-ware view makes it. */
package com.herewhite.sdk.domain;

public class CameraConfig {
    private Double scale;
    private AnimationMode animationMode;

    public Double getScale() {
        return scale;
    }

    public void setScale(Double scale) {
        this.scale = scale;
    }

    public void setAnimationMode(AnimationMode animationMode) {
        this.animationMode = animationMode;
    }
}
