package com.seltafen.fitness.views

/** What a screen header shows. */
data class HeaderMediaModel(val headerText: String) {
    companion object {
        fun getHeaderModel(headerText: String) = HeaderMediaModel(headerText)
    }
}
