/*
 * Holds the link URL carried in a live activity's ext field.
 */
package com.zenrira.warrior.live.bean

data class LiveActiveExt(val linkUrl: String)
