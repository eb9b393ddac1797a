package com.seltafen.fitness.common.adapter

import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.cell.IdCell

/** A list of cells drawn by the given delegates. */
class FDRecyclerListAdapter(vararg delegates: AdapterDelegate<List<Cell>>) :
    ListDelegationAdapter<List<Cell>>(*delegates) {

    fun update(cells: List<Cell>) {
        items = cells
        notifyDataSetChanged()
    }

    /**
     * Puts the cell in place of the cell with its id and rebinds that row with the cell as payload.
     * A cell whose id is not in the list changes nothing.
     */
    fun updateItem(cell: IdCell) {
        val list = items ?: return
        val index = list.indexOfFirst { it is IdCell && it.id == cell.id }
        if (index < 0) return
        items = list.toMutableList().also { it[index] = cell }
        notifyItemChanged(index, cell)
    }
}
