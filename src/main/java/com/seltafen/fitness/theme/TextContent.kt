package com.seltafen.fitness.theme

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.TypefaceSpan
import android.util.TypedValue
import android.widget.TextView
import androidx.core.widget.TextViewCompat

/**
 * A run of text with its font and colour. The font and colour are given either as fdFont and
 * textColor or as appearance and color.
 */
class TextContent(
    val text: String? = null,
    fdFont: TextFont? = null,
    textColor: Int? = null,
    appearance: TextFont? = null,
    color: Int? = null
) {
    val font: TextFont = fdFont ?: appearance ?: Font.body.regular
    val color: Int = textColor ?: color ?: Colors.fg.primary

    /** Lets the text view shrink the text to fit its width. */
    var autoSize: Boolean = false
}

/** Shows one run of text: the view takes its font, size, colour and line spacing. */
fun TextView.setContent(content: TextContent) {
    val font = content.font
    typeface = font.fdFont.typeface
    setTextSize(TypedValue.COMPLEX_UNIT_SP, font.fdFont.size)
    setTextColor(content.color)
    setLineSpacing(sp(font.lineSpacing), 1f)
    applyAutoSize(content.autoSize)
    text = content.text.orEmpty()
}

/** Shows several runs of text one after another, each in its own font, size and colour. */
fun TextView.setContents(vararg contents: TextContent) {
    val builder = SpannableStringBuilder()
    contents.forEach { content ->
        val start = builder.length
        builder.append(content.text.orEmpty())
        val end = builder.length
        val font = content.font.fdFont
        builder.setSpan(AbsoluteSizeSpan(sp(font.size).toInt()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.setSpan(ForegroundColorSpan(content.color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.setSpan(StyleSpan(font.face.style), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        if (font.isMonospaced) builder.setSpan(TypefaceSpan("monospace"), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    contents.firstOrNull()?.let { setLineSpacing(sp(it.font.lineSpacing), 1f) }
    applyAutoSize(contents.any { it.autoSize })
    text = builder
}

/**
 * Splits the string into runs of numbers and runs of other text, numbers in numberFont and
 * numberColor, the rest in textFont and textColor. "12 min" gives "12" and " min".
 */
fun String.getNumberStringTextContent(
    numberColor: Int,
    textColor: Int,
    numberFont: TextFont,
    textFont: TextFont
): List<TextContent> = Regex("\\d+([.,]\\d+)?|\\D+").findAll(this).map {
    if (it.value.first().isDigit()) TextContent(it.value, numberFont, numberColor)
    else TextContent(it.value, textFont, textColor)
}.toList()

private fun TextView.sp(value: Float) =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, resources.displayMetrics)

private fun TextView.applyAutoSize(autoSize: Boolean) = TextViewCompat.setAutoSizeTextTypeWithDefaults(
    this,
    if (autoSize) TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM else TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE
)
