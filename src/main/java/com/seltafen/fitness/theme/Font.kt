/*
 * Defines the app's type scale. FDFont holds a size in sp and a face, and FontSpec adds line and
 * paragraph spacing; both implement TextFont, so text code can take either and reach the bare font
 * through fdFont. Font names fixed sizes, built as FontSpec with default spacing, except the
 * number fonts, which are bare FDFont.
 */
package com.seltafen.fitness.theme

import android.graphics.Typeface

/**
 * style holds the Typeface style constant handed to Typeface.create.
 */
enum class FontFace(val style: Int) {
    Regular(Typeface.NORMAL),
    Bold(Typeface.BOLD)
}

/** A font as the text views use it: its size in sp and its face. */
interface TextFont {
    val fdFont: FDFont
    val lineSpacing: Float
    val paraSpacing: Float
}

/**
 * A bare font acts as its own TextFont, with zero line and paragraph spacing.
 */
data class FDFont(val size: Float, val face: FontFace, val isMonospaced: Boolean = false) : TextFont {
    override val fdFont: FDFont get() = this
    override val lineSpacing: Float get() = 0f
    override val paraSpacing: Float get() = 0f

    fun withFace(face: FontFace) = copy(face = face)
    fun monospaced() = copy(isMonospaced = true)

    /**
     * Created anew on each read, from the monospace or default family, in the face's style.
     */
    val typeface: Typeface
        get() = Typeface.create(if (isMonospaced) Typeface.MONOSPACE else Typeface.DEFAULT, face.style)
}

/** A font with the spacing of its lines and paragraphs, in sp. */
data class FontSpec(val font: FDFont, override val lineSpacing: Float = 2f, override val paraSpacing: Float = 6f) : TextFont {
    override val fdFont: FDFont get() = font

    /**
     * Only the spacings that are passed change; any left out keep their current values.
     */
    fun spec(lineSpacing: Float = this.lineSpacing, paraSpacing: Float = this.paraSpacing) =
        copy(lineSpacing = lineSpacing, paraSpacing = paraSpacing)
}

object Font {
    private fun plain(size: Float) = FontSpec(FDFont(size, FontFace.Regular))
    private fun bold(size: Float) = FontSpec(FDFont(size, FontFace.Bold))

    object title {
        val h17 = bold(17f)
        val h20 = bold(20f)
        val h21 = bold(21f)
        val bh18 = bold(18f)
        val bh20 = bold(20f)
        val bh30 = bold(30f)
        val cap10 = bold(10f)
        val cap11 = bold(11f)
    }

    object body {
        val infoSmall = plain(11f)
        val infoHeavySmall = bold(11f)
        val info = plain(13f)
        val infoHeavy = bold(13f)
        val regular = plain(15f)
        val regularHeavy = bold(15f)
        val regular2 = plain(16f)
        val regularHeavy2 = bold(16f)
        val medium = plain(17f)
        val mediumHeavy = bold(17f)
        val large = plain(20f)
    }

    object number {
        val md = FDFont(30f, FontFace.Bold)
        val lg = FDFont(40f, FontFace.Bold)
    }
}
