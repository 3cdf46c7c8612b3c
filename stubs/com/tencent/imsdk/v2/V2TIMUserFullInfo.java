/* Stand-in for the Tencent IM SDK (com.tencent.imsdk): written from its callers in this tree. */
package com.tencent.imsdk.v2;

public class V2TIMUserFullInfo {
    String nickname;
    String faceUrl;

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setFaceUrl(String faceUrl) {
        this.faceUrl = faceUrl;
    }
}
