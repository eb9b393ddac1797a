package com.seltafen.repository.db

/** A grocery list kept on the device: the days whose recipes it gathers. */
data class GroceryData(val id: String, val dateList: List<String>)

/** Grocery lists kept on the device. */
object GroceryRepository {
    fun getGroceryDataById(id: String): GroceryData? = LocalStore.read("grocery", id, GroceryData::class.java)

}
