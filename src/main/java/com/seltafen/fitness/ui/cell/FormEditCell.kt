/*
 * One editable form row, where value and disabled can be changed after the cell is created.
 */
package com.seltafen.fitness.ui.cell

data class FormEditCell(
    override val id: String,
    val key: String,
    var value: String,
    val hint: String?,
    val inputType: FDInputType = FDInputType.AlphaNumerical,
    val notation: String? = null,
    var disabled: Boolean = false,
    val isLastInSection: Boolean = false
) : IdCell
