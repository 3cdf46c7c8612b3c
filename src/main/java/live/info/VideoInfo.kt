/*
 * One protocol and resolution URL; Serializable because StreamInfo serializes its videoInfos list.
 */
package live.info

import java.io.Serializable

data class VideoInfo(val protocol: String, val resolution: String, val url: String, val resolutionName: String) :
    Serializable
