package com.seltafen.fitness.ui.extension

import android.graphics.drawable.ColorDrawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.seltafen.fitness.theme.Colors
import com.seltafen.fitness.theme.Theme

/** What an image shows while it loads or when it fails. */
enum class PlaceHolderVariant {
    BIG;

    /** Dark, so that it shows on light screens and text laid over an image stays readable. */
    fun drawable() = ColorDrawable(Colors.bg.offWorkout(Theme.Style.Dark))
}

/** Loads the image at url into the view, with its placeholder and error pictures. */
fun ImageView.loadImage(url: String?, placeholder: PlaceHolderVariant, error: PlaceHolderVariant) {
    Glide.with(this).load(url).placeholder(placeholder.drawable()).error(error.drawable()).into(this)
}
