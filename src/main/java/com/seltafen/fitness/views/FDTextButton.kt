package com.seltafen.fitness.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

/** A text button whose label is set by title. */
class FDTextButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatButton(context, attrs) {

    fun setTitle(title: String) {
        text = title
    }
}
