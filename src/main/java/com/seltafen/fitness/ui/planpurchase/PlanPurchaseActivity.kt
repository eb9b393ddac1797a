package com.seltafen.fitness.ui.planpurchase

import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.seltafen.fitness.R
import com.seltafen.fitness.billing.Billing
import com.seltafen.repository.core.PlanRepository
import com.seltafen.repository.data.pageableDuration
import com.seltafen.repository.platform.data.domain.FBCollection

/**
 * Lists the plans named by "planId" and "planIdList" as the plan repository reads them, each with
 * a button that buys it through Billing. Only a paid answer would count as bought.
 */
class PlanPurchaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plan_purchase)
        val status = findViewById<TextView>(R.id.tv_status)
        val list = findViewById<LinearLayout>(R.id.plan_list)
        val ids = LinkedHashSet<String>()
        intent.getStringExtra("planId")?.let { ids.add(it) }
        intent.getStringArrayListExtra("planIdList")?.let { ids.addAll(it) }
        ids.forEach { id ->
            val button = Button(this)
            button.text = id
            // Enabled once the plan document has been read.
            button.isEnabled = false
            PlanRepository.get(FBCollection.Plans.getDocPath(id)).observe(this) { resource ->
                val plan = resource.data()?.plan ?: return@observe
                button.text = getString(R.string.txt_buy_plan, id, plan.pageableDuration())
                button.isEnabled = true
            }
            button.setOnClickListener {
                Billing.purchase(this, id) { paid ->
                    status.setText(if (paid) R.string.txt_purchase_done else R.string.txt_purchase_not_done)
                }
            }
            list.addView(button)
        }
    }
}
