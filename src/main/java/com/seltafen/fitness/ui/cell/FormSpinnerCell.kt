/*
 * One selectable form row, where the chosen value and its option list are string pairs and can be
 * reassigned.
 */
package com.seltafen.fitness.ui.cell

import kotlin.Pair

data class FormSpinnerCell(
    override val id: String,
    val key: String,
    var value: Pair<String, String>,
    var options: List<Pair<String, String>>,
    val showArrow: Boolean = false,
    val isLastInSection: Boolean = false
) : IdCell
