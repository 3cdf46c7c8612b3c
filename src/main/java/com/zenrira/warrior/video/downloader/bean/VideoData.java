/*
 * Holds the tenant, user, media, output file and definition for one download. Each setter returns
 * the same instance so calls can be chained, and three of them (media id, output file, tenant id)
 * reject empty input by throwing RuntimeException instead of storing it.
 */
package com.zenrira.warrior.video.downloader.bean;

import android.text.TextUtils;

import com.zenrira.warrior.video.Definition;

import java.io.File;

public class VideoData {

    private String tenantId;
    private String userId;
    private String mediaId;
    private File outputFile;
    private Definition definition;

    public Definition getDefinition() {
        return definition;
    }

    public String getMediaId() {
        return mediaId;
    }

    public File getOutputFile() {
        return outputFile;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * 设置视频清晰度
     *
     * @param definition 清晰度
     * @return this
     */
    public VideoData setDefinition(Definition definition) {
        this.definition = definition;
        return this;
    }

    /**
     * 设置媒体id
     *
     * @param mediaId 媒体id
     * @return this
     */
    public VideoData setMediaId(String mediaId) {
        // TextUtils.isEmpty is true for both null and "", so either one throws here and the
        // previous media id is kept.
        if (TextUtils.isEmpty(mediaId)) {
            throw new RuntimeException("媒体id不能为空");
        }
        this.mediaId = mediaId;
        return this;
    }

    /**
     * 设置视频文件输出路径
     *
     * @param outputFile 输出文件
     * @return this
     */
    public VideoData setOutputFile(File outputFile) {
        if (outputFile == null) {
            throw new RuntimeException("输出文件不能为空");
        }
        this.outputFile = outputFile;
        return this;
    }

    /**
     * 设置租户id
     *
     * @param tenantId 租户id
     * @return this
     */
    public VideoData setTenantId(String tenantId) {
        if (TextUtils.isEmpty(tenantId)) {
            // The message includes the rejected value, which is always null or empty at this
            // point.
            throw new RuntimeException("非法的租户 id:" + tenantId);
        }
        this.tenantId = tenantId;
        return this;
    }

    /**
     * 设置用户 ID
     *
     * @param userId 用户 ID
     * @return this
     */
    public VideoData setUserId(String userId) {
        // No check is made here, so the user id may be null or empty.
        this.userId = userId;
        return this;
    }

    @Override
    public String toString() {
        // Null fields print as the text "null"; the output file uses File.toString, which is its
        // path.
        return "VideoData{" +
                "tenantId='" + tenantId + '\'' +
                ", userId='" + userId + '\'' +
                ", mediaId='" + mediaId + '\'' +
                ", outputFile=" + outputFile +
                ", definition=" + definition +
                '}';
    }
}
