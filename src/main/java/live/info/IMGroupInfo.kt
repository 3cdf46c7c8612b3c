package live.info

/**
 * 直播间 IM 群信息
 */
data class IMGroupInfo(val timGroupId: String, val sig: String, val roleList: List<Role>)
