/*
 * Shows a title and message passed as a SocialShareInfo. The share button offers them as plain
 * text to any app that handles ACTION_SEND.
 */
package com.seltafen.fitness.ui.workout.socialshare

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.seltafen.fitness.R

class SocialShareActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_social_share)
        // A missing extra leaves both texts empty and shares a null subject and text.
        val info = intent.getParcelableExtra<SocialShareInfo>("share_info")
        findViewById<TextView>(R.id.tv_title).text = info?.title
        findViewById<TextView>(R.id.tv_message).text = info?.message
        findViewById<TextView>(R.id.btn_share).setOnClickListener {
            val send = Intent(Intent.ACTION_SEND)
            send.type = "text/plain"
            send.putExtra(Intent.EXTRA_SUBJECT, info?.title)
            send.putExtra(Intent.EXTRA_TEXT, info?.message)
            // The chooser asks for the target app on each share, under the txt_share_with title.
            startActivity(Intent.createChooser(send, getString(R.string.txt_share_with)))
        }
    }
}
