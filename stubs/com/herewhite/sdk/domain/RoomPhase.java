/* Stand-in for Herewhite's RoomPhase: a room's connection phases. */
package com.herewhite.sdk.domain;

public enum RoomPhase {
    connecting, connected
}
