/*
 * Carries the values needed to enter a live room: tenant, room id with its entry code, and user
 * identity and profile. Instances are built only through the nested Builder, and the result is
 * passed to BSYRoomSdk.createInstance. Fields not set on the builder stay null.
 */
package com.zenrira.warrior.live;

import java.io.Serializable;

public class RoomEnterParams implements Serializable {
    //租户id
    private String tenantId;
    //进入code
    private String enterCode;
    //直播间id
    private String roomId;

    //用户id
    private String userId;
    //用户昵称
    private String nickname;
    //用户头像
    private String faceUrl;
    //自定义静态扩展字段
    private String customStaticData;

    public String getCustomStaticData() {
        return customStaticData;
    }

    public String getEnterCode() {
        return enterCode;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public String getNickname() {
        return nickname;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Includes every field, including the user and custom data, so anything logging this object
     * writes all of them.
     */
    @Override
    public String toString() {
        return "RoomEnterParams{" +
                "tenantId='" + tenantId + '\'' +
                ", enterCode='" + enterCode + '\'' +
                ", roomId='" + roomId + '\'' +
                ", userId='" + userId + '\'' +
                ", nickname='" + nickname + '\'' +
                ", faceUrl='" + faceUrl + '\'' +
                ", customStaticData='" + customStaticData + '\'' +
                '}';
    }

    /**
     * Private so the Builder is the only way to create params.
     */
    private RoomEnterParams() {
    }

    public static class Builder {
        public Builder() {
            mEnterParams = new RoomEnterParams();
        }

        /**
         * Public, so callers can also reach the params under construction directly, bypassing the
         * setters.
         */
        public RoomEnterParams mEnterParams;

        public Builder setUserId(String uid) {
            mEnterParams.userId = uid;
            return this;
        }

        public Builder setNickname(String nickname) {
            mEnterParams.nickname = nickname;
            return this;
        }

        /**
         * The avatar URL is stored in the faceUrl field and read back through getFaceUrl.
         */
        public Builder setAvatarUrl(String avatarUrl) {
            mEnterParams.faceUrl = avatarUrl;
            return this;
        }

        public Builder setCustomStaticData(String customStaticData) {
            mEnterParams.customStaticData = customStaticData;
            return this;
        }

        public Builder setTenantId(String tenantId) {
            mEnterParams.tenantId = tenantId;
            return this;
        }

        /**
         * Room id and entry code are always set together in one call.
         */
        public Builder setRoomParams(String roomId, String enterCode) {
            mEnterParams.roomId = roomId;
            mEnterParams.enterCode = enterCode;
            return this;
        }

        /**
         * Returns the same instance the setters write to, so calling a setter after build changes
         * the object already returned, and building twice gives the same object.
         */
        public RoomEnterParams build() {
            return mEnterParams;
        }
    }
}
