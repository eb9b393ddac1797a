/*
 * Holds the font that dashboard section titles use, read afresh on each access.
 */
package com.seltafen.fitness.home

import com.seltafen.fitness.theme.Font

object DashboardStyle {
    val sectionTitleFont get() = Font.title.bh18.font
}
