package com.seltafen.repository.data

/** Which local layout draws an explore item. */
enum class ExploreLocalTemplate {
    DEFAULT
}
