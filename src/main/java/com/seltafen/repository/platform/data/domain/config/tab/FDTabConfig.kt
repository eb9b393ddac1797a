package com.seltafen.repository.platform.data.domain.config.tab

import com.seltafen.repository.platform.data.common.stringify

/**
 * The app's bottom tabs in their configured order, by key.
 */
data class FDTabConfig(val tabs: List<String>) {
    companion object {
        fun parse(any: Any?): FDTabConfig? =
            (any as? List<*>)?.let { list -> FDTabConfig(list.mapNotNull { stringify(it, null) }) }
    }
}
