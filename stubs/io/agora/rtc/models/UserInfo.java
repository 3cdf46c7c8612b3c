/* Stand-in for Agora RTC's UserInfo model, as RtcEventLogger reads it. */
package io.agora.rtc.models;

public class UserInfo {
    public int uid;
    public String userAccount;
}
