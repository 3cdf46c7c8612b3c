/*
 * Live room chat-mute flag, member count and display flag, plus a mutable requestId.
 */
package live.info

data class LiveConfig(val isMuteChat: Boolean, val memberNum: Int, val numShow: Boolean) {
    var requestId: String? = null
}
