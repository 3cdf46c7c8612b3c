/*
 * Display styles for sender roles. Each constant holds a tag label, a background color and a text
 * color as hex strings, and OTHER has an empty tag.
 */
package com.zenrira.warrior.im;

public enum RoleStyle {
    ASSISTANT("助教", "#F28200", "#FFFFFF"),
    LECTURER("讲师", "#F28200", "#FFFFFF"),
    TEACHER("班班", "#F28200", "#FFFFFF"),
    SELF("自己", "#00AFF2", "#FFFFFF"),
    OTHER("", "#FFFFFF", "#FFFFFF"),;

    public String roleTag;
    public String bgColor;
    public String textColor;

    RoleStyle(String roleTag, String bgColor, String textColor) {
        this.roleTag = roleTag;
        this.bgColor = bgColor;
        this.textColor = textColor;
    }

}
