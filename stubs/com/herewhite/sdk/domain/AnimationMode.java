/* Stand-in for Herewhite's AnimationMode. */
package com.herewhite.sdk.domain;

public enum AnimationMode {
    Immediately
}
