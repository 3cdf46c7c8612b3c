/*
 * Bundles optional lists of video variants and frame images; Serializable, so MediaInfo can be
 * serialized.
 */
package media

import java.io.Serializable

data class MetaInfo(
    var videoInfos : List<VideoInfo>?,
    var imageGroup: List<TimeFrameImage>?
): Serializable
