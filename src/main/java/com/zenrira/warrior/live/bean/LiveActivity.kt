/*
 * Live activity record with id, name and nested link extension.
 */
package com.zenrira.warrior.live.bean

data class LiveActivity(
    val id: Int,
    val name: String,
    val ext: LiveActiveExt,
)
