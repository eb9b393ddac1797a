/*
 * Wraps an already parsed FDAppConfig as a StateWrap under the given id and path. It exposes the
 * whole config as state, with shortcuts to its theme and explore-size parts.
 */
package com.seltafen.repository.platform.data.domain.config

import com.seltafen.repository.platform.data.common.StateWrap
import com.seltafen.repository.platform.data.domain.config.exploreSize.ExploreSizeConfig
import com.seltafen.repository.platform.data.domain.config.theme.ThemeConfig

class FDAppConfigWrap(override val id: String, override val path: String, private val appConfig: FDAppConfig) : StateWrap<FDAppConfig> {
    override val state: FDAppConfig get() = appConfig
    fun theme() = appConfig.themeConfig
    fun exploreSize() = appConfig.exploreSizeConfig
}
