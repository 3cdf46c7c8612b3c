/*
 * Live exam entry, including link and whether it was answered.
 */
package com.zenrira.warrior.live.bean

data class LiveExam(
    val id: String,
    val title: String,
    val desc: String,
    val type: Int,
    val linkUrl: String,
    val answered: Boolean,
)
