/*
 * Names the fonts of the workout player by role, most with a regular, a Large and a Small variant
 * for its layouts, and maps each to an entry of Font. Every member is a getter, so each read goes
 * back to Font. Every one returns a bare FDFont: timers and reps use the number fonts directly,
 * and the rest unwrap a FontSpec with .font, which drops its spacing.
 */
package com.seltafen.fitness.theme

/** Fonts of the workout player, in the sizes of its small, regular and large layouts. */
object WorkoutAppearance {
    object progress {
        /**
         * Timer and reps share the same fonts at each size; their small variant is a title font
         * rather than a number font.
         */
        val timerFont get() = Font.number.md
        val timerFontLarge get() = Font.number.lg
        val timerFontSmall get() = Font.title.h21.font
        val repsFont get() = Font.number.md
        val repsFontLarge get() = Font.number.lg
        val repsFontSmall get() = Font.title.h21.font
        val unitFont get() = Font.body.regularHeavy.font
        val unitFontLarge get() = Font.body.mediumHeavy.font
        val unitFontSmall get() = Font.body.infoHeavy.font
        val setFont get() = Font.body.regularHeavy.font
        val setFontLarge get() = Font.body.mediumHeavy.font
        val setFontSmall get() = Font.body.infoHeavy.font
        val setTotalFont get() = Font.body.regular.font
        val setTotalFontLarge get() = Font.body.medium.font
        val setTotalFontSmall get() = Font.body.info.font
        val setCompletedFont get() = Font.body.regularHeavy.font
        val setCompletedFontLarge get() = Font.body.mediumHeavy.font
        val setCompletedFontSmall get() = Font.body.infoHeavy.font
        val tempoFont get() = Font.body.regular.font
        val tempoFontLarge get() = Font.body.medium.font
        val tempoFontSmall get() = Font.body.info.font
        val exerciseFont get() = Font.title.h20.font
        val exerciseFontLarge get() = Font.title.h21.font
        val exerciseFontSmall get() = Font.title.h17.font
        val ctaFont get() = Font.body.regularHeavy.font
        val ctaFontLarge get() = Font.body.mediumHeavy.font
        val ctaFontSmall get() = Font.body.infoHeavy.font
        /**
         * The preview of the next exercise has a single size only.
         */
        val nextExerciseFont get() = Font.body.regularHeavy2.font
        val nextRepsFont get() = Font.body.regularHeavy2.font
        val nextUnitFont get() = Font.body.regular2.font
        /**
         * Fonts of the timer shown in the title bar, with a 10 sp caption.
         */
        val titleTimerFont get() = Font.title.h17.font
        val titleTimerSmallFont get() = Font.body.infoHeavy.font
        val titleTimerCaptionFont get() = Font.title.cap10.font
    }

    object summary {
        /**
         * The summary number uses the same font as the regular exercise title.
         */
        val number2 get() = Font.title.h20.font
    }
}
