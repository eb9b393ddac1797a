/*
 * Styles pin tabs by reading each tab's tag as a pin-tab view binding and tinting its card: the
 * full prominent color when selected, the same color at 30% alpha when unselected.
 */
package com.seltafen.fitness.ui.chat

import com.seltafen.fitness.databinding.LayoutPinTabBinding
import com.seltafen.fitness.theme.Colors
import com.seltafen.fitness.theme.withAlpha
import com.google.android.material.tabs.TabLayout

/**
 * Listener to handle pin tab selection styling
 */
class PinTabSelectedListener : TabLayout.OnTabSelectedListener {

    override fun onTabSelected(tab: TabLayout.Tab?) {
        // Tabs without such a tag are ignored.
        val binding = tab?.tag as? LayoutPinTabBinding

        // HIGHLIGHT selected tab
        binding?.tabCard?.setCardBackgroundColor(
            Colors.iconTintProminent
        )

    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        val binding = tab?.tag as? LayoutPinTabBinding

        binding?.tabCard?.setCardBackgroundColor(
            Colors.iconTintProminent.withAlpha(0.3f)
        )

    }


    override fun onTabReselected(tab: TabLayout.Tab?) {

    }
}
