/*
 * Builds a plain vertical column of TextViews from state held in the activity-shared
 * GroupClassViewModel. It shows the service whose id came in through instance, then the slot
 * chosen in the slot picker, formatted by that picker's format. Parts whose text is null or blank
 * are skipped, so a missing service or slot just drops lines.
 */
package com.seltafen.fitness.groupClasses.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.groupClasses.GroupClassViewModel
import com.seltafen.fitness.support.extension.dpToPixels
import com.seltafen.fitness.theme.Colors
import com.seltafen.fitness.theme.Font
import com.seltafen.fitness.theme.TextContent
import com.seltafen.fitness.theme.setContent
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/** A service's detail: its title, description and the class slot picked for it, if any. */
class ServicesDetailFragment : Fragment() {

    companion object {
        private const val KeyServiceId = "KeyServiceId"

        fun instance(serviceKey: String) = ServicesDetailFragment().apply {
            arguments = Bundle().apply { putString(KeyServiceId, serviceKey) }
        }
    }

    private val viewModel: GroupClassViewModel by sharedViewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The service is looked up in serviceCells only when the view is created. If no cell has
        // the id, service is null and only the slot line can show.
        val service = viewModel.serviceCells.firstOrNull { it.id == arguments?.getString(KeyServiceId) }
        // This is null when no slot has been picked, which drops the slot line.
        val slot = viewModel.selectedSlot?.let { getString(R.string.gc_slot, SlotPickerBottomSheetFragment.format(it)) }
        return LinearLayout(inflater.context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Colors.bg.primary)
            val padding = 16.dpToPixels()
            setPadding(padding, padding, padding, padding)
            listOf(TextContent(service?.title, Font.title.bh20), TextContent(service?.description, Font.body.regular),
                TextContent(slot, Font.body.regularHeavy)).filter { !it.text.isNullOrBlank() }.forEach {
                addView(TextView(context).apply { setContent(it) })
            }
        }
    }
}
