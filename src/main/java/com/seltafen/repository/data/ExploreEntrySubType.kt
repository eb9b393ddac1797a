/*
 * Maps stored string codes to entry subtypes.
 */
package com.seltafen.repository.data

enum class ExploreEntrySubType(val value: String) {
    RESOURCE_LINK("link"), RESOURCE_DOCUMENT("document"), RESOURCE_VIDEO("video"), RESOURCE_EXTERNAL_LINK("externalLink"), RESOURCE_TEXT("text");

    companion object {

        /**
         * Matches on value, not on the enum name, and is case-sensitive; null or unknown input
         * returns null.
         */
        fun getByName(name: String?): ExploreEntrySubType? {
            values().forEach {
                if(it.value == name) return it
            }
            return null
        }
    }
}
