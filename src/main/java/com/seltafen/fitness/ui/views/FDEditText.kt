package com.seltafen.fitness.ui.views

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/** An edit field that takes numbers with a limited count of digits before and after the point. */
class FDEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs) {

    /**
     * Sets the keyboard type and lets through only text that stays a number with at most
     * digitsBefore digits before the point and digitsAfter after it (none when 0). An edit that
     * breaks the rule is rejected whole.
     */
    fun setViewInputType(inputType: Int, digitsBefore: Int, digitsAfter: Int = 0) {
        this.inputType = inputType
        val pattern = Regex(
            if (digitsAfter > 0) "\\d{0,$digitsBefore}([.,]\\d{0,$digitsAfter})?"
            else "\\d{0,$digitsBefore}"
        )
        filters = arrayOf(InputFilter { source, start, end, dest, dstart, dend ->
            val result = dest.replaceRange(dstart, dend, source.subSequence(start, end))
            // The rule holds while the field takes numbers; a later text input type lifts it.
            val isNumber = this.inputType and InputType.TYPE_MASK_CLASS == InputType.TYPE_CLASS_NUMBER
            if (!isNumber || pattern.matches(result)) null else dest.subSequence(dstart, dend)
        })
    }
}
