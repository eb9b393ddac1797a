package com.seltafen.fitness.modules.groupClasses

import android.os.Parcelable
import com.google.firebase.Timestamp
import com.seltafen.fitness.ui.cell.Cell
import kotlinx.parcelize.Parcelize
import java.util.Date

/**
 * One of the trainer's services (companies/{cid}/services/{id}). A paid one needs one of its [packs]
 * as the user's plan; [slots] are a group class's start times, null for a service without classes.
 */
@Parcelize
data class ServiceMetaCell(
    val id: String,
    val title: String?,
    val description: String?,
    val image: String?,
    val mode: String?,
    val paid: Boolean,
    val packs: List<String>,
    val exceptPacks: List<String>,
    val dropIn: ServiceDropIn?,
    val slots: List<Date>?
) : Cell, Parcelable {
    companion object {
        fun parse(id: String, map: Map<String, Any?>?) = ServiceMetaCell(
            id,
            map?.get("title") as? String,
            map?.get("description") as? String,
            map?.get("image") as? String,
            map?.get("mode") as? String,
            map?.get("paid") == true,
            (map?.get("packs") as? List<*>)?.filterIsInstance<String>().orEmpty(),
            (map?.get("except_packs") as? List<*>)?.filterIsInstance<String>().orEmpty(),
            (map?.get("drop_in") as? Number)?.let { ServiceDropIn(it.toDouble(), map["currency"] as? String) },
            (map?.get("slots") as? List<*>)?.mapNotNull { (it as? Timestamp)?.toDate() }
        )
    }
}

/** The price of booking a service once, without a pack. */
@Parcelize
data class ServiceDropIn(val price: Double, val currency: String?) : Parcelable
