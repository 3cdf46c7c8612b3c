/*
 * Describes one video definition (quality level) as a short code, a display name and a
 * current-selection flag. It also provides four shared predefined instances whose codes line up
 * with the VideoSize.VideoQuality codes lsd, lhd and lud.
 */
package com.zenrira.warrior.live;

import java.io.Serializable;

public class LiveVideoDefinition implements Serializable {
    private String defCode;
    private String defName;
    /**
     * Set by the three-argument constructor or setCurrent. The two-argument constructor leaves it
     * false.
     */
    private boolean isCurrent;

    public LiveVideoDefinition(String defCode, String defName) {
        this(defCode, defName, false);
    }

    public LiveVideoDefinition(String defCode, String defName, boolean isCurrent) {
        this.defCode = defCode;
        this.defName = defName;
        this.isCurrent = isCurrent;
    }

    public String getDefCode() {
        return defCode;
    }

    public String getDefName() {
        return defName;
    }

    public boolean isCurrent() {
        return isCurrent;
    }

    public void setCurrent(boolean current) {
        isCurrent = current;
    }

    @Override
    public String toString() {
        return "LiveDefinition{" +
                "defCode='" + defCode + '\'' +
                ", defName='" + defName + '\'' +
                '}';
    }

    /**
     * These are single static objects shared by every caller, so calling setCurrent on one of them
     * is seen everywhere that uses it.
     */
    public static LiveVideoDefinition ORG = new LiveVideoDefinition("org", "原画");
    public static LiveVideoDefinition LUD = new LiveVideoDefinition("lud", "超清");
    public static LiveVideoDefinition LHD = new LiveVideoDefinition("lhd", "高清");
    public static LiveVideoDefinition LSD = new LiveVideoDefinition("lsd", "标清");
}
