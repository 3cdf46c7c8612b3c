/*
 * Speaker seat entry; only its video and audio disabled flags are mutable.
 */
package live.info

data class RtcSpeakerInfo(
    val seatId: String,
    val uid: String,
    val bsyUid: String,
    val nickname: String,
    val status: Int,
    var videoDisable: Boolean,
    var audioDisable: Boolean
)
