/*
 * Serializable stream record: camera identity, status and its video variants.
 */
package live.info

import java.io.Serializable

/**
 * 直播实体类
 */
data class StreamInfo(
    val cameraName: String,
    val cameraType: String,
    val streamId: String,
    val streamStatus: String,
    val videoInfos: List<VideoInfo>
) : Serializable {
    fun getStreamIdOrCameraName(): String {
        // An empty streamId falls back to cameraName; otherwise streamId is returned unchanged.
        return if (streamId.isEmpty()) cameraName else streamId
    }
}
