package media

import java.io.Serializable

/**
 * Must stay Serializable: MediaInfo reaches it through MetaInfo's videoInfos.
 */
data class VideoInfo(
    var videoId : String,
    var resolution: String,
    var size : Long,
    var playURL : String
):Serializable
