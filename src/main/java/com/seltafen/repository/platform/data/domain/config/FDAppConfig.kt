/*
 * Builds an FDAppConfig from a loosely typed map. Input that is not a map gives a config with
 * every part left null.
 */
package com.seltafen.repository.platform.data.domain.config

import com.seltafen.repository.platform.data.domain.config.exploreSize.ExploreSizeConfig
import com.seltafen.repository.platform.data.domain.config.tab.FDTabConfig
import com.seltafen.repository.platform.data.domain.config.theme.ThemeConfig

data class FDAppConfig(val themeConfig: ThemeConfig? = null, val tabConfig: FDTabConfig? = null, val exploreSizeConfig: ExploreSizeConfig? = null) {
    companion object {
        fun parse(any: Any?): FDAppConfig {
            val map = any as? Map<*, *> ?: return FDAppConfig()
            // A theme is built only when both "colors" and "gradient" are maps; if either is
            // missing or of another type, themeConfig stays null.
            val config = (map["colors"] as? Map<*, *>)?.let { color ->
                (map["gradient"] as? Map<*, *>)?.let {
                    ThemeConfig(color, it)
                }
            }
            return FDAppConfig(
                    config,
                    FDTabConfig.parse(map["tab_config"]),
                    ExploreSizeConfig((map["exploreSize"] as? List<HashMap<String, Any>>)),
            )
        }
    }
}
