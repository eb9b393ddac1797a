/*
 * Base for bottom sheets that use a view binding. Subclasses inflate it in getBindingView,
 * onCreateView keeps it in _binding and returns its root, and onDestroyView drops it.
 */
package com.seltafen.fitness.common.framents

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/** A bottom sheet with its view binding, alive from onCreateView to onDestroyView. */
abstract class BaseBottomSheetFragment<B : ViewBinding> : BottomSheetDialogFragment() {

    /**
     * Null before onCreateView and after onDestroyView, so subclasses read it only while the view
     * exists.
     */
    protected var _binding: B? = null

    abstract fun getBindingView(inflater: LayoutInflater, container: ViewGroup?): B

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = getBindingView(inflater, container)
        return _binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
