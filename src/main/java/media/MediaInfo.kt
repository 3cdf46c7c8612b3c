package media

import java.io.Serializable

/**
 * @param description 视频名称,用户可修改
 * @param status 上传过程中的状态回显
 * @param coverImage 视频封面url
 * **/
data class MediaInfo(
    var mediaId : String,
    var title : String,
    var description : String?,
    var status: Int?,
    var coverImage: String?,
    var mediaMetaInfo: MetaInfo?,
    var createTime : String?
):Serializable {
}
