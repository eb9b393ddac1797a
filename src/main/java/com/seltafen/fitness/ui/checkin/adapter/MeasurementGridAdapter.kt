/*
 * Shows a check-in's measurements as text views built in code, one per measurement. setData
 * replaces the list and rebinds every item. Each bind turns the measurement key into its display
 * name and sets both lines in the form appearance and the primary foreground colour.
 */
package com.seltafen.fitness.ui.checkin.adapter

import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.extension.keyToString
import com.seltafen.fitness.modules.checkin.delegate.CheckInMeasurementCell
import com.seltafen.fitness.support.extension.format
import com.seltafen.fitness.theme.Appearance
import com.seltafen.fitness.theme.Colors
import com.seltafen.fitness.theme.TextContent
import com.seltafen.fitness.theme.setContent

/** A check-in's measurements in a grid: each its name over its value, e.g. "Weight" over "72.5". */
class MeasurementGridAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var measurements = listOf<CheckInMeasurementCell>()

    fun setData(list: List<CheckInMeasurementCell>) {
        measurements = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        object : RecyclerView.ViewHolder(AppCompatTextView(parent.context)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val measurement = measurements[position].measurement
        // The name comes from the key through keyToString; a missing value leaves the second line
        // empty, so the cell shows only the name.
        val name = keyToString(holder.itemView.context, measurement.key)
        (holder.itemView as TextView).setContent(
            TextContent("$name\n${measurement.value?.format(1).orEmpty()}", Appearance.form.value, Colors.fg.primary)
        )
    }

    override fun getItemCount() = measurements.size
}
