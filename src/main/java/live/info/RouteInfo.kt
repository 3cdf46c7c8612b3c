package live.info

import java.io.Serializable

/**
 * 线路信息
 */
data class RouteInfo(val routeId: String, val routeName: String, val streams: List<StreamInfo>) : Serializable
