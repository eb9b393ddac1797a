package com.seltafen.repository.components

/**
 * A tags document: each key holds a name, or a map with "value", "index", "url", "thumbnail" and
 * "track-dist".
 */
class TagWrap(id: String, path: String, val hashMap: Map<String, Any>) : DocumentWrap(id, path) {
    override fun toDataObject(): Any = hashMap

    private fun entry(key: String?): Map<*, *>? = hashMap[key] as? Map<*, *>

    fun valueOf(key: String?): String? = hashMap[key] as? String ?: entry(key)?.get("value") as? String

    fun indexOf(key: String): Int = (entry(key)?.get("index") as? Number)?.toInt() ?: 0

    fun urlOf(key: String): String? = entry(key)?.get("url") as? String

    fun thumbnailOf(key: String): String? = entry(key)?.get("thumbnail") as? String

    fun isTrackDist(key: String): Boolean = entry(key)?.get("track-dist") == true

    /** The text a workout card shows for the tag (its "cardValue"), null when it has none. */
    fun cardValueOf(key: String): String? = entry(key)?.get("cardValue") as? String

    fun booleanOf(key: String, field: String, default: Boolean): Boolean = entry(key)?.get(field) as? Boolean ?: default
}
