package com.seltafen.fitness.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.graphics.ColorUtils
import com.seltafen.fitness.theme.Colors
import com.seltafen.fitness.theme.Theme

/**
 * An icon button tinted with the toolbar colour of its theme style. Its icons are placeholder
 * shapes, so it also writes its word (the content description) across the icon, in the colour
 * that stands out from the tint, haloed in the tint.
 */
class FDButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageButton(context, attrs) {

    private val word = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = 9 * resources.displayMetrics.scaledDensity
        isFakeBoldText = true
    }

    init {
        background = null
        setTheme(Theme.style)
    }

    fun setIcon(@DrawableRes icon: Int) = setImageResource(icon)

    fun setIcon(icon: Drawable?) = setImageDrawable(icon)

    fun setTheme(style: Theme.Style) = setTint(Colors.toolbar(style))

    fun setTint(color: Int) {
        setColorFilter(color)
        word.color = if (ColorUtils.calculateLuminance(color) > 0.5) Color.BLACK else Color.WHITE
        word.setShadowLayer(4f, 0f, 0f, color)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val text = contentDescription ?: return
        canvas.drawText(text, 0, text.length, width / 2f, (height - word.ascent() - word.descent()) / 2f, word)
    }
}
