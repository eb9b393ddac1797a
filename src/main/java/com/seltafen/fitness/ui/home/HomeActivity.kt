package com.seltafen.fitness.ui.home

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.seltafen.fitness.R

class HomeActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
    }

    companion object {
        /** Adapter position of the check-in card whose details are open, -1 for none. */
        var currentParentPosition = -1
    }
}
