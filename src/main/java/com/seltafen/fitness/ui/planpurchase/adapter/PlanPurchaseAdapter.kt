package com.seltafen.fitness.ui.planpurchase.adapter

/** The purchase side of pack lists. */
class PlanPurchaseAdapter {
    interface PackPurchaseInteractionListener {
        fun onPackPurchaseClicked()
    }
}
