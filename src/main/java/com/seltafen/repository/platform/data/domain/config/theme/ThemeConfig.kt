package com.seltafen.repository.platform.data.domain.config.theme

/**
 * The app's colours and gradients by key, as configured.
 */
class ThemeConfig(val colors: Map<*, *>, val gradient: Map<*, *>) {

    enum class Template {
        Default,
        Silbe
    }
}
