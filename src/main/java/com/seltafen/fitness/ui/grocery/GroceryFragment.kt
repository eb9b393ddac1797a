/*
 * Builds the grocery list screen from its arguments. The recipe ids become recipe document paths
 * under the trainer id saved in preferences, and these paths go to the view model together with
 * the dates. The view model's cell list then fills the rows. A row is either the macro note, which
 * binds nothing, or an ingredient with its name, check mark and image. A tap flips the
 * ingredient's check in GroceryRepository for the view model's selected dates, stores the result
 * on the cell and rebinds the list.
 */
package com.seltafen.fitness.ui.grocery

import android.os.Bundle
import android.widget.CheckedTextView
import android.widget.ImageView
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateLayoutContainer
import com.seltafen.fitness.R
import com.seltafen.fitness.common.fragments.FDAppHeaderFragment
import com.seltafen.fitness.databinding.FragmentAppHeaderBinding
import com.seltafen.fitness.modules.grocery.GroceryFoodCell
import com.seltafen.fitness.modules.grocery.GroceryMacroInfoCell
import com.seltafen.fitness.modules.grocery.viewmodel.GroceryViewModel
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.extension.PlaceHolderVariant
import com.seltafen.fitness.ui.extension.loadImage
import com.seltafen.repository.db.GroceryRepository
import com.seltafen.repository.platform.data.domain.FBCollection
import com.seltafen.repository.prefs.AppPreference
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The grocery list of the meal plan's recipes (argument `recipes`, ids split by ';') for its dates
 * (`dates`, split by ';'); `macroBased` puts the macro note on top. Tapping an ingredient checks
 * or unchecks it for those dates.
 */
class GroceryFragment : FDAppHeaderFragment<GroceryViewModel>() {

    override val viewModel: GroceryViewModel by viewModel()

    override fun FragmentAppHeaderBinding.setup() {
        setupHeader(getString(R.string.grocery), true)
        val args = requireArguments()
        // Set before loadGroceries runs; a missing argument reads as false.
        viewModel.mMealMacroBase = args.getBoolean("macroBased")
        viewModel.mGroceryCellsLive.observe(viewLifecycleOwner) { onCellsLoaded(it.peekContent()) }
        // With no saved trainer id, an empty id goes into every recipe path.
        val cid = AppPreference.get().trainerId.orEmpty()
        viewModel.loadGroceries(
            args.list("recipes").map { FBCollection.Recipe.getDocPath(cid, it) },
            args.list("dates")
        )
    }

    /**
     * A missing argument gives an empty list, and blank parts are dropped: "a;;b;" gives [a, b].
     */
    private fun Bundle.list(key: String) = getString(key).orEmpty().split(';').filter { it.isNotBlank() }

    override suspend fun FragmentAppHeaderBinding.flowsOnStarted() {}

    override fun adapterDelegates(): List<AdapterDelegate<List<Cell>>> = listOf(
        adapterDelegateLayoutContainer<GroceryMacroInfoCell, Cell>(R.layout.cell_grocery_macro) {},
        adapterDelegateLayoutContainer<GroceryFoodCell, Cell>(R.layout.cell_grocery_food) {
            val name = itemView.findViewById<CheckedTextView>(R.id.tvIngredient)
            val image = itemView.findViewById<ImageView>(R.id.ivIngredient)
            // item is read at tap time, so this listener, set once per view holder, acts on
            // whichever cell is bound then.
            itemView.setOnClickListener { toggle(item) }
            bind {
                name.text = item.name
                name.isChecked = item.isChecked
                image.loadImage(item.imageUrl, PlaceHolderVariant.BIG, PlaceHolderVariant.BIG)
            }
        }
    )

    /** Stored under the id the view model reads it by: "id-typeId", or the id alone. */
    private fun toggle(cell: GroceryFoodCell) {
        // id 42 with typeId 7 gives "42-7"; a null or empty typeId gives "42".
        val id = if (cell.typeId.isNullOrEmpty()) cell.id else "${cell.id}-${cell.typeId}"
        // The repository's result becomes the cell's check state, and the rebind shows it.
        cell.isChecked = GroceryRepository.toggle(id, viewModel.selectedDateList)
        adapter?.notifyDataSetChanged()
    }
}
