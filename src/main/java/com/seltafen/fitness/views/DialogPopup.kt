package com.seltafen.fitness.views

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * An alert with a title, a message with any detail below it and up to two buttons, built step by
 * step and shown as a dialog fragment. Each button runs its action and closes the alert.
 */
class DialogPopup : DialogFragment() {
    private var title: String? = null
    private var message: String? = null
    private var detail: String? = null
    private var positive: Pair<String, () -> Unit>? = null
    private var negative: Pair<String, () -> Unit>? = null

    fun setTitle(title: String) = apply { this.title = title }
    fun setMessage(message: String) = apply { this.message = message }
    fun setDetail(detail: String) = apply { this.detail = detail }
    fun setPositiveButtonText(text: String, action: () -> Unit) = apply { positive = text to action }
    fun setNegativeButtonText(text: String, action: () -> Unit) = apply { negative = text to action }
    fun isCancellable(cancellable: Boolean) = apply { isCancelable = cancellable }

    fun show(fragmentManager: FragmentManager) = show(fragmentManager, DialogPopup::class.java.simpleName)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = AlertDialog.Builder(requireContext()).apply {
        title?.let { setTitle(it) }
        listOfNotNull(message, detail).takeIf { it.isNotEmpty() }?.let { setMessage(it.joinToString("\n\n")) }
        positive?.let { (text, action) -> setPositiveButton(text) { _, _ -> action() } }
        negative?.let { (text, action) -> setNegativeButton(text) { _, _ -> action() } }
    }.create()

    companion object {
        fun builder() = DialogPopup()
        fun setTitle(title: String) = builder().setTitle(title)
    }
}
