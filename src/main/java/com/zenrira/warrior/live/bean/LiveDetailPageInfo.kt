/*
 * Pairs a live detail page type code with its URL.
 */
package com.zenrira.warrior.live.bean

data class LiveDetailPageInfo(val pageType: Int, val pageUrl: String)
