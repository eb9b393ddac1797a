package com.seltafen.fitness.ui.onboarding

import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.profile.onboarding.viewmodel.OnBoardingViewModel
import com.seltafen.fitness.modules.profile.onboarding.viewmodel.addCheckInRequest
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.repository.data.SUBTYPES
import java.util.UUID
import org.koin.androidx.viewmodel.ext.android.viewModel

class OnBoardingActivity : AppCompatActivity() {

    private val viewModel: OnBoardingViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_on_boarding)
        findViewById<View>(R.id.btnDone).setOnClickListener { done() }
    }

    /** The measurements and the front photo given become today's check-in; then onboarding ends. */
    private fun done() {
        listOf(R.id.etWeight to SUBTYPES.WEIGHT, R.id.etHeight to SUBTYPES.HEIGHT).forEach { (id, type) ->
            findViewById<EditText>(id).text.toString().takeIf { it.isNotBlank() }
                ?.let { viewModel.measurableMap[type.value] = it }
        }
        val photo = findViewById<EditText>(R.id.etPhoto).text.toString()
        val images = if (photo.isBlank()) null else hashMapOf("front" to photo)
        viewModel.addCheckInRequest(DateHelper.getCurrentDate("yyyyMMdd"), images, UUID.randomUUID().toString())
        finish()
    }
}
