package com.seltafen.fitness.intro

import com.seltafen.fitness.modules.explore.ExploreItemCell
import com.seltafen.fitness.ui.cell.OrderedCell
import com.seltafen.repository.data.ExploreEntryType

/** The intro's banner: the trainer's name, a line and its button. */
class IntroHeaderCell(order: Int, val title: String?, val subtitle: String?) : OrderedCell(order)

/** The trainer's intro video. */
class IntroVideoCell(order: Int, val url: String?, val title: String?) : OrderedCell(order)

/** A program of the intro's programs rail; it opens as the program's explore entry. */
class IntroProgramsItemCell(id: String, val title: String?) : ExploreItemCell(id, ExploreEntryType.SCHEDULES.value)

/** A text section of the intro (about me, a title, an item, a testimonial, transformations, packs, connect). */
class IntroTextCell(order: Int, val kind: String, val text: String?) : OrderedCell(order)
