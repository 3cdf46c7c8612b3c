package live.info

/**
 * 直播间信息
 */
data class LiveRoomInfo(
    val actualStartTime: Long,
    val expectDurationTime: Int,
    val expectStartTime: Long,
    val liveName: String,
    val liveId: String,
    val mediaId: String,
    val routes: List<RouteInfo>,
    val liveStatus: String,
    val workStatus: String,
    val rtcStatus: String,
    val memberQuota: Int,
    val type: String,
    val needIM: Boolean,
    val imGroupInfo: IMGroupInfo,
    val viewConfig: ViewConfig,
    val rtcInfo: RtcInfo?,
    val bsyUid: String,
    var token: String
)
