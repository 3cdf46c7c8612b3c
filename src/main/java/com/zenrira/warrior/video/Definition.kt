/*
 * Lists four video definitions, each with a numeric code, a key and a label, and maps key strings
 * back to constants.
 */
package com.zenrira.warrior.video

/**
 * Fields are var, so reassigning definitionKey on a shared constant changes what fromKey matches.
 */
enum class Definition(var code: Int, var definitionKey: String, var definitionName: String) {
    ORG(1, "org", "原画"),
    LUD(2, "lud", "超清"),
    LHD(3, "lhd", "高清"),
    LSD(4, "lsd", "标清");

    companion object {
        // Unknown keys fall back to LHD
        @JvmStatic
        fun fromKey(key: String): Definition = when {
            // Matching ignores case, so "ORG" and "Org" both return ORG; checks run in declaration
            // order.
            key.equals(ORG.definitionKey, ignoreCase = true) -> ORG
            key.equals(LUD.definitionKey, ignoreCase = true) -> LUD
            key.equals(LHD.definitionKey, ignoreCase = true) -> LHD
            key.equals(LSD.definitionKey, ignoreCase = true) -> LSD
            else -> LHD
        }
    }
}
