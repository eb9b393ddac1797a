/*
 * Read-only form row, and unlike the edit cell every property is fixed.
 */
package com.seltafen.fitness.ui.cell

data class FormStaticCell(
    override val id: String,
    val key: String,
    val value: String,
    val showArrow: Boolean = false,
    val isLastInSection: Boolean = false
) : IdCell
