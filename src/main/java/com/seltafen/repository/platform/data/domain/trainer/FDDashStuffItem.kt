/*
 * Holds one dashboard section: its key, its parsed items and its optional layout settings.
 */
package com.seltafen.repository.platform.data.domain.trainer

import com.seltafen.repository.data.ExploreDataItemItems

data class FDDashStuffItem(val key: String,
                           val itemList: List<ExploreDataItemItems>,
                           val meta: FDDashMeta?)
