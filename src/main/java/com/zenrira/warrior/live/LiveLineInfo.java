/*
 * Holds one selectable live video line: an id, a display name and a mutable flag marking it as the
 * line in use. Instances are returned by BSYRoomSdk.getLiveLines and passed back to switchLine.
 */
package com.zenrira.warrior.live;

import java.io.Serializable;

public class LiveLineInfo implements Serializable {
    private String lineId;
    private String lineName;
    /**
     * The only mutable field; id and name have no setters after construction.
     */
    private boolean isCurrent;

    public LiveLineInfo(String lineId, String lineName) {
        this(lineId, lineName, false);
    }
    public LiveLineInfo(String lineId, String lineName, boolean isCurrent) {
        this.lineId = lineId;
        this.lineName = lineName;
        this.isCurrent = isCurrent;
    }

    public String getLineId() {
        return lineId;
    }

    public String getLineName() {
        return lineName;
    }

    public boolean isCurrent() {
        return isCurrent;
    }

    public void setCurrent(boolean current) {
        isCurrent = current;
    }

    /**
     * Prints only the id and the name, so two lines that differ only in isCurrent log identically.
     */
    @Override
    public String toString() {
        return "LIveLineInfo{" +
                "lineId='" + lineId + '\'' +
                ", lineName='" + lineName + '\'' +
                '}';
    }
}
