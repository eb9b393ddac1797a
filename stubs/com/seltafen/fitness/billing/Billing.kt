// Stand-in for the store's billing service: every purchase answers unpaid.
package com.seltafen.fitness.billing

import android.app.Activity

object Billing {
    fun purchase(activity: Activity, productId: String, onResult: (paid: Boolean) -> Unit) {
        onResult(false)
    }
}
