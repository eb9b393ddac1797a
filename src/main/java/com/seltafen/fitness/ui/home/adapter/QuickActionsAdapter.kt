package com.seltafen.fitness.ui.home.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.home.common.DashTextViewHolder
import com.seltafen.fitness.modules.home.dashboard.QuickActionsCell
import com.seltafen.fitness.theme.Font
import com.seltafen.fitness.theme.TextContent
import com.seltafen.fitness.ui.extension.setSafeOnClickListener
import com.seltafen.repository.platform.data.domain.config.dashboard.DashboardQuickAction

/** The trainer's quick actions, one tappable title each. */
class QuickActionsAdapter(private val listener: QuickActionsAdapterListener) : RecyclerView.Adapter<DashTextViewHolder>() {

    private var actions: List<DashboardQuickAction> = emptyList()

    fun setData(actions: List<DashboardQuickAction>) {
        this.actions = actions
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = DashTextViewHolder(parent)

    override fun getItemCount() = actions.size

    override fun onBindViewHolder(holder: DashTextViewHolder, position: Int) {
        val action = actions[position]
        holder.bind(QuickActionsCell(actions), null, TextContent(action.title ?: action.action, Font.body.regularHeavy))
        holder.itemView.setSafeOnClickListener { listener.onQuickActionSelected(action) }
    }

    interface QuickActionsAdapterListener {
        fun onQuickActionSelected(action: DashboardQuickAction)
    }
}
