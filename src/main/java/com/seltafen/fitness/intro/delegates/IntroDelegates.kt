/*
 * Draws each intro cell type as rows of styled text by giving DashTextDelegate a contents array of
 * TextContent pieces for each cell. A tap reaches a listener only through the select listener
 * passed to DashTextDelegate, which onSelect builds from a typed lambda. Every text section shares
 * the class IntroTextCell, so IntroTextDelegate and its subclasses pick cells by their kind string
 * rather than by class.
 */
package com.seltafen.fitness.intro.delegates

import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import com.seltafen.fitness.home.common.DashTextDelegate
import com.seltafen.fitness.intro.IntroHeaderCell
import com.seltafen.fitness.intro.IntroProgramsItemCell
import com.seltafen.fitness.intro.IntroTextCell
import com.seltafen.fitness.intro.IntroVideoCell
import com.seltafen.fitness.intro.adapters.IntroAdapter
import com.seltafen.fitness.theme.Font
import com.seltafen.fitness.theme.TextContent
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.cell.OnCellSelectListener
import com.seltafen.fitness.ui.interfaces.OnCellClickListner
import com.seltafen.fitness.ui.planpurchase.adapter.PlanPurchaseAdapter

/**
 * Turns a typed callback into an OnCellSelectListener. The cast is unchecked, so it relies on each
 * delegate getting only its own cell class.
 */
private fun <C : Cell> onSelect(block: (C) -> Unit) = object : OnCellSelectListener {
    @Suppress("UNCHECKED_CAST")
    override fun onCellSelected(cell: Cell) = block(cell as C)
}

/**
 * No select listener is passed to DashTextDelegate, so tapping the header reaches no callback.
 */
class IntroHeaderDelegate(val listener: IntroAdapter.OnIntroBannerListener, val activity: FragmentActivity) :
    DashTextDelegate<IntroHeaderCell>(IntroHeaderCell::class.java, null) {
    /**
     * The newline ends the title's text piece, so the subtitle starts on the next line in body
     * font.
     */
    override fun contents(item: IntroHeaderCell, view: View) =
        arrayOf(TextContent(item.title + "\n", Font.title.bh30), TextContent(item.subtitle, Font.body.regular))
}

class IntroVideoDelegate(val lifecycleOwner: LifecycleOwner, listener: IntroAdapter.OnIntroVideoListener) :
    DashTextDelegate<IntroVideoCell>(IntroVideoCell::class.java, onSelect(listener::onVideoClicked)) {
    override fun contents(item: IntroVideoCell, view: View) = arrayOf(TextContent(item.title, Font.body.regularHeavy))
}

class IntroProgramItemDelegate(listener: IntroAdapter.OnIntroProgramsListener) :
    DashTextDelegate<IntroProgramsItemCell>(IntroProgramsItemCell::class.java, onSelect(listener::onProgramSelected)) {
    override fun contents(item: IntroProgramsItemCell, view: View) = arrayOf(TextContent(item.title, Font.body.regularHeavy))
}

/** The intro's text sections of one [kind], drawn as text rows. */
open class IntroTextDelegate(private val kind: String, listener: OnCellSelectListener? = null) :
    DashTextDelegate<IntroTextCell>(IntroTextCell::class.java, listener) {
    /**
     * Matching is by kind, so IntroTextCell(2, "about", text) goes only to the delegate built with
     * "about". A cell of another class never matches.
     */
    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int) = (item as? IntroTextCell)?.kind == kind
    override fun contents(item: IntroTextCell, view: View) = arrayOf(TextContent(item.text, Font.body.regular))
}

/**
 * Each subclass only fixes the kind string that IntroTextDelegate matches on.
 */
class IntroAboutMeDelegate(val listener: OnCellClickListner) : IntroTextDelegate("about")
class IntroTitleDelegate(val listener: OnCellClickListner) : IntroTextDelegate("title")
class IntroItemDelegate(val listener: OnCellClickListner) : IntroTextDelegate("item")
class IntroTransformationsDelegate(val listener: OnCellClickListner) : IntroTextDelegate("transformations")
/**
 * Every testimonial cell has the kind "testimonial", so this one delegate draws all of them, one
 * row each.
 */
class IntroTestimonialDelegate(val listener: OnCellClickListner) : IntroTextDelegate("testimonial")

/** The trainer's packs; a tap asks to buy them. */
class IntroPacksDelegate(listener: PlanPurchaseAdapter.PackPurchaseInteractionListener) :
    IntroTextDelegate("packs", onSelect<IntroTextCell> { listener.onPackPurchaseClicked() })

/** Ways to reach the trainer. */
class IntroConnectDelegate(val listener: IntroAdapter.OnIntroConnectListener) : IntroTextDelegate("connect")
