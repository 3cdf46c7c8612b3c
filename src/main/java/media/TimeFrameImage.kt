/*
 * Describes one frame image: its extension, whether it is the cover, and its thumbnail URL.
 */
package media

import java.io.Serializable

data class TimeFrameImage(
    var imageId : String,
    var type: String,
    var extension: String,//图片的拓展名
    var coverImage: Boolean,//是否为封面
    var showURL : String//缩略图地址
):Serializable
