package com.seltafen.fitness.theme

/** Text runs of the stats cards: numbers, smaller numbers, their units and info text. */
class StatsCardAppearance {
    fun numberAtts(text: String) = TextContent(text, Font.title.h20.font, Colors.fg.primary)
    fun numberSmallAtts(text: String) = TextContent(text, Font.body.mediumHeavy.font, Colors.fg.primary)
    fun unitAtts(text: String) = TextContent(text, Font.body.info.font, Colors.fg.gray)
    fun infoAtts(text: String) = TextContent(text, Font.body.info.font, Colors.fg.gray)

    companion object {
        var current = StatsCardAppearance()

        /** A logged value, such as a one-rep max with its unit. */
        fun logsValueAtts(text: String) = TextContent(text, Appearance.form.labelHeavy, Colors.fg.dark)
    }
}
