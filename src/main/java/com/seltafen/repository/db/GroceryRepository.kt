package com.seltafen.repository.db

/** What the user has bought of one grocery item ("id" or "id-typeId"): the dates it is bought for. */
data class GroceryData(val id: String, val dateList: List<String>? = null)

/** Grocery items kept on the device. */
object GroceryRepository {
    fun getGroceryDataById(id: String): GroceryData? = LocalStore.read("grocery", id, GroceryData::class.java)
}
