package com.seltafen.fitness.ui.home

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.seltafen.fitness.R
import com.seltafen.fitness.ui.progress.progression.ExerciseProgressionDetailFragment
import com.seltafen.fitness.leaderboard.ChallengeLeaderboardFragment
import com.seltafen.fitness.ui.chat.ChatPagedFragment

class HomeActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        val screen = intent.getStringExtra("screen")
        if (savedInstanceState == null && screen != null) openScreen(screen, intent.extras ?: Bundle())
    }

    /**
     * Opens into the container a screen that nothing else opens, by its name: the intent extra
     * `screen` (its arguments as further extras) and the dashboard's quick actions name them.
     * Returns false for a name it does not know.
     */
    fun openScreen(screen: String, args: Bundle): Boolean {
        val fragment: Fragment = when (screen) {
            "progression" -> ExerciseProgressionDetailFragment.newInstance(args)
            "leaderboard" -> ChallengeLeaderboardFragment.newInstance(args.getString("challengeId"))
            "chat" -> ChatPagedFragment.newInstance(args.getString("groupChatId").orEmpty())
            else -> return false
        }
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, fragment)
            .addToBackStack(screen)
            .commit()
        return true
    }

    companion object {
        /** Adapter position of the check-in card whose details are open, -1 for none. */
        var currentParentPosition = -1
    }
}
