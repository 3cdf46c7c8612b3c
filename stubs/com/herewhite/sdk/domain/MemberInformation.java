/* Stand-in for Herewhite's MemberInformation: the member joining a room. */
package com.herewhite.sdk.domain;

public class MemberInformation {
    private final String userId;

    public MemberInformation(String userId) {
        this.userId = userId;
    }
}
