/*
 * Re-posts the current cell list value so observers receive it again.
 */
package com.seltafen.fitness.modules.grocery.viewmodel

internal fun GroceryViewModel.repostGroceryCells() {
    mGroceryCellsLive.postValue(mGroceryCellsLive.value)
}
