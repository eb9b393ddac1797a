package com.seltafen.repository.db

/** A grocery list kept on the device: the days whose recipes it gathers. */
data class GroceryData(val id: String, val dateList: List<String>)

/** Grocery lists kept on the device. */
object GroceryRepository {
    fun getGroceryDataById(id: String): GroceryData? = LocalStore.read("grocery", id, GroceryData::class.java)

    /** Marks grocery [id] bought for [dates], or no longer bought when it was for all of them; returns the new mark. */
    fun toggle(id: String, dates: List<String>): Boolean {
        val stored = getGroceryDataById(id)?.dateList.orEmpty()
        val checked = !stored.containsAll(dates)
        LocalStore.write("grocery", id, GroceryData(id, if (checked) (stored + dates).distinct() else stored - dates.toSet()))
        return checked
    }
}
