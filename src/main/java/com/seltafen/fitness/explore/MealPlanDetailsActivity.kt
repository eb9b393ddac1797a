/*
 * Fetches one Firestore document and fills a title and a day list from it.
 */
package com.seltafen.fitness.explore

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.firestore.FirebaseFirestore
import com.seltafen.fitness.R
import com.seltafen.repository.platform.data.domain.FBCollection
import com.seltafen.repository.prefs.AppPreference

/** The meal plan whose explore id is in "explore_item_cell": its title and its days. */
class MealPlanDetailsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_meal_plan_details)
        // Without the id, the screen stays on the empty layout because no load starts.
        val id = intent.getStringExtra("explore_item_cell") ?: return
        FirebaseFirestore.getInstance().document(FBCollection.Explore.getDocPath(AppPreference.get().trainerId ?: "", id))
            .get().addOnSuccessListener { doc ->
                findViewById<TextView>(R.id.tv_title).text = doc.getString("title")
                // Day keys "d1", "d2", .. in day order.
                val days = (doc.get("data") as? Map<*, *>)?.keys?.mapNotNull { it.toString().removePrefix("d").toIntOrNull() }?.sorted()
                // Keys are sorted as numbers, so d2 comes before d10, and keys such as notes that
                // don't parse are dropped. Each row shows the dayTitle string followed by the day
                // number. A missing data map gives an empty list.
                findViewById<ListView>(R.id.lv_days).adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1,
                    days.orEmpty().map { "${getString(R.string.dayTitle)} $it" })
            }
    }
}
