package live.info

import com.zenrira.warrior.live.bean.LiveDetailPageInfo

/**
 * 课堂直播配置数据
 */
data class RoomConfig(val liveConfig: LiveConfig, val userConfig: UserConfig, val liveCover: LiveDetailPageInfo?)
