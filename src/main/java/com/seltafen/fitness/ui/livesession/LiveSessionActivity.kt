package com.seltafen.fitness.ui.livesession

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.seltafen.fitness.R

class LiveSessionActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_session)
        val bookingId = intent.getStringExtra("booking_id")
        findViewById<TextView>(R.id.tv_booking).text =
            if (intent.getBooleanExtra("booking_available", false) && bookingId != null) {
                getString(R.string.txt_live_session_booking, bookingId)
            } else {
                getString(R.string.txt_live_session_no_booking)
            }
        findViewById<TextView>(R.id.tv_join).setText(
            if (intent.getBooleanExtra("can_join", false)) R.string.txt_live_session_can_join
            else R.string.txt_live_session_join_later
        )
    }
}
