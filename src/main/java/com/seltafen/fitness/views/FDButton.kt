package com.seltafen.fitness.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageButton
import com.seltafen.fitness.theme.Colors
import com.seltafen.fitness.theme.Theme

/** An icon button tinted with the toolbar colour of its theme style. */
class FDButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageButton(context, attrs) {

    init {
        background = null
        setTheme(Theme.style)
    }

    fun setIcon(@DrawableRes icon: Int) = setImageResource(icon)

    fun setIcon(icon: Drawable?) = setImageDrawable(icon)

    fun setTheme(style: Theme.Style) = setColorFilter(Colors.toolbar(style))

    fun setTint(color: Int) = setColorFilter(color)
}
