package com.seltafen.repository.platform.data.domain.config.dashboard

import com.seltafen.repository.platform.data.common.stringify

/**
 * An in-app shortcut on the dashboard, named by the action it opens.
 */
class DashboardQuickAction(val action: String, val title: String?) {

    companion object {
        fun default(): List<DashboardQuickAction> = emptyList()

        /**
         * Entries without an action are dropped.
         */
        fun inAppActions(list: List<*>): List<DashboardQuickAction> = list.mapNotNull {
            val map = it as? Map<*, *>
            stringify(map?.get("action"), null)?.let { action ->
                DashboardQuickAction(action, stringify(map?.get("title"), null))
            }
        }
    }
}
