package com.seltafen.fitness.common.adapterDelegates

import android.view.View
import android.view.ViewGroup
import androidx.core.view.updateLayoutParams
import com.seltafen.fitness.support.extension.dpToPixels
import com.seltafen.fitness.theme.Colors
import com.seltafen.fitness.theme.Theme

/** A form row's divider: full width under the last row of a section, else inset by 15dp. */
internal fun View.formDivider(isLastInSection: Boolean) {
    setBackgroundColor(Colors.strokes.regular)
    updateLayoutParams<ViewGroup.MarginLayoutParams> {
        height = Theme.sepWidth
        marginStart = if (isLastInSection) 0 else 15.dpToPixels()
    }
}
