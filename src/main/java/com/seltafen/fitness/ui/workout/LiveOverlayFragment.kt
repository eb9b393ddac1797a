package com.seltafen.fitness.ui.workout

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import androidx.fragment.app.Fragment
import com.seltafen.fitness.theme.Colors
import com.seltafen.fitness.theme.Theme

/**
 * A screen laid over a live workout or cardio session (paused, settings, summary, countdown,
 * logging): a plain column of texts and buttons that talks to the session it covers.
 */
abstract class LiveOverlayFragment : Fragment() {
    protected val liveWorkout get() = parentFragment as? LiveWorkoutFragment
    protected val liveCardio get() = parentFragment as? LiveCardioFragment

    /** The covered session's view model, workout or cardio. */
    protected val session: BaseWorkoutViewModel?
        get() = liveWorkout?.liveViewModel ?: liveCardio?.liveViewModel

    abstract fun content(column: LinearLayout)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 96, 48, 48)
            isClickable = true
            setBackgroundColor(Colors.bg.workout(Theme.workoutTheme))
            content(this)
        }

    protected fun LinearLayout.text(value: CharSequence): TextView =
        TextView(context).apply { text = value; setTextColor(Colors.fg.primary(Theme.workoutTheme)) }.also { addView(it) }

    /** A text field in the overlay's colours. */
    protected fun LinearLayout.field(value: String, type: Int): EditText = EditText(context).apply {
        val colour = Colors.fg.primary(Theme.workoutTheme)
        inputType = type
        setText(value)
        setTextColor(colour)
        setHintTextColor(ColorUtils.setAlphaComponent(colour, 0x99))
        backgroundTintList = ColorStateList.valueOf(colour)
    }.also { addView(it) }

    protected fun LinearLayout.button(label: String, onClick: () -> Unit): Button =
        Button(context).apply { text = label; setOnClickListener { onClick() } }.also { addView(it) }

    /** Leaves the overlay and lets the session run again. */
    protected fun resumeSession() {
        liveWorkout?.onResumeExercise() ?: liveCardio?.onResumeExercise()
        parentFragmentManager.popBackStack()
    }

    /** The tag the overlay is added under: its class name. */
    fun fragmentTag(): String = javaClass.name
}
