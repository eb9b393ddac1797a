/*
 * Builds dashboard sections from a map with "data", "copy" and "meta" parts. Each list under
 * "data" becomes one section of parsed items. Each item is merged with the "copy" entry that has
 * the same id. The section's meta is read under the same key as its list.
 */
package com.seltafen.repository.platform.data.domain.trainer

import com.seltafen.repository.data.ExploreDataItemItems
import com.seltafen.repository.platform.data.common.stringify

data class FDDashStuff(val dashStuff: List<FDDashStuffItem>) {
    companion object {
        fun parse(any: Any?): FDDashStuff {
            // Any input that is not a map yields an empty result instead of failing.
            val map = any as? Map<String, Any> ?: return FDDashStuff(emptyList())
            val dashStuff = arrayListOf<FDDashStuffItem>()
            (map["data"] as? Map<String, Any>)?.forEach { (key, any) ->
                (any as? ArrayList<*>)?.let { arrayList ->
                    val topicItemList = arrayList.mapIndexedNotNull { index, any ->
                        if (any is Map<*, *>) {
                            // Without an id, the element's index is used, so the third element
                            // gets the id "2".
                            val id = stringify((any as Map<String, Any>)["id"], null) ?: index.toString()
                            stringify((any as Map<String, Any>)["type"], null)?.let { type ->
                                val copy = (map["copy"]  as? Map<String, Any>)?.get(id) as? Map<String, Any> ?: emptyMap()
                                // Element fields override copy fields with the same key, because
                                // the right side of a Map plus wins.
                                ExploreDataItemItems.parse(id, type, copy + any)
                            }
                        } else null
                    }
                    dashStuff.add(FDDashStuffItem(key, topicItemList, FDDashMeta.parse(((map["meta"] as? Map<String, Any>)?.get(key) as? Map<String, Any> ?: emptyMap()))))
                }
            }
            return FDDashStuff(dashStuff)
        }
    }
}
