package com.seltafen.repository.platform.data.domain.config.dashboard

import com.seltafen.repository.platform.data.common.stringify

/**
 * A greeting line for the dashboard header.
 */
class SalutationDetail(any: Any?) {
    val text: String? = stringify((any as? Map<*, *>)?.get("text"), null)
}
