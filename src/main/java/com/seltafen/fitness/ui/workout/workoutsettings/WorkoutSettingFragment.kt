/*
 * Shows one switch per session setting. Each switch is bound through a property reference, so
 * toggling it writes straight to the session's property. Done resumes the session.
 */
package com.seltafen.fitness.ui.workout.workoutsettings

import android.os.Bundle
import android.widget.LinearLayout
import androidx.appcompat.widget.SwitchCompat
import com.seltafen.fitness.R
import com.seltafen.fitness.ui.workout.LiveOverlayFragment
import kotlin.reflect.KMutableProperty0

/** The session's settings (video, sound, prep time, speech, ding); closing resumes. */
class WorkoutSettingFragment : LiveOverlayFragment() {
    override fun content(column: LinearLayout) {
        // With no session the overlay stays empty, without even a Done button.
        val vm = session ?: return
        column.text(getString(R.string.settings))
        // Each pair links a label resource to a property reference; adding a setting only needs a
        // new pair.
        listOf<Pair<Int, KMutableProperty0<Boolean>>>(
            R.string.settingVideo to vm::showVideo, R.string.settingMuteVideo to vm::videoMute, R.string.settingPrepTime to vm::prepTime,
            R.string.settingSpeech to vm::speechAssistance, R.string.settingExerciseDing to vm::exerciseDing
        ).forEach { (label, pref) ->
            column.addView(SwitchCompat(requireContext()).apply {
                setText(label)
                isChecked = pref.get()
                // Each change is written at once. There is no cancel, and Done only resumes.
                setOnCheckedChangeListener { _, on -> pref.set(on) }
            })
        }
        column.button(getString(R.string.done)) { resumeSession() }
    }

    companion object {
        fun newInstance(type: String?) = WorkoutSettingFragment().apply { arguments = Bundle().apply { putString("type", type) } }
    }
}
