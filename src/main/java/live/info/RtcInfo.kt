/*
 * Mutable channel and board credentials, interaction type and audio-disabled flag.
 */
package live.info

data class RtcInfo(
    var channelName: String,
    var channelToken: String,
    var boardRoomId: String,
    var boardToken: String,
    var interactType: String,
    var audioDisable: Boolean
)
