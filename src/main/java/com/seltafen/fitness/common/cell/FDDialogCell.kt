package com.seltafen.fitness.common.cell

/** What a dialog shows: its title, message, detail and the titles of its two buttons. */
data class FDDialogCell(
    val title: String?,
    val message: String,
    val detail: String?,
    val ctaLeft: String,
    val ctaRight: String?
)
