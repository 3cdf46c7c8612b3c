/* Stand-in for Agora RTC's BeautyOptions: the values the SDK's RTC adapter passes. */
package io.agora.rtc.video;

public class BeautyOptions {
    public int lighteningContrastLevel;
    public float lighteningLevel;
    public float smoothnessLevel;
    public float rednessLevel;

    public BeautyOptions(int contrast, float lightening, float smoothness, float redness) {
        lighteningContrastLevel = contrast;
        lighteningLevel = lightening;
        smoothnessLevel = smoothness;
        rednessLevel = redness;
    }
}
