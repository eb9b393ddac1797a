package com.seltafen.repository.core

/** Ids of the documents of the config collection. */
enum class CONFIG(val value: String) {
    UNITS("units"),
    UNIT_OPTIONS("unitOptions"),
    APP_CONFIG("appConfig")
}
