package com.seltafen.fitness.ui.cell.layoutCells

import com.seltafen.fitness.ui.cell.Cell

/** A titled value row; canEdit rows open an editor when tapped. */
data class SimpleInfoCell(
    val key: String,
    val title: String,
    val value: String?,
    val canEdit: Boolean = false
) : Cell

/** A section header with an optional subtitle and divider. */
data class SimpleHeaderCell(
    val key: String? = null,
    val title: String,
    val subTitle: String? = null,
    val showDivider: Boolean = false
) : Cell

/** A header with a subtitle line. */
data class SimpleHeaderInfoCell(
    val key: String,
    val title: String,
    val subtitle: String,
    val isFTPEnabled: Boolean = false
) : Cell

/** A group title, upper-cased where asked. */
data class SimpleHeaderTitleCell(val title: String, val isUpperCaseTitle: Boolean = false) : Cell

/** A counter from min to max holding value. */
data class SimpleCounterCell(
    val key: String,
    val title: String?,
    val min: Int,
    val max: Int,
    var value: Int
) : Cell

/** A multi-line text editor. */
data class SimpleEditorCell(
    val key: String,
    val title: String,
    var text: String,
    val maxLines: Int,
    val scrollEnabled: Boolean
) : Cell
