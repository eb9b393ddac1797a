package com.seltafen.fitness.ui.core

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBinding
import kotlinx.coroutines.launch

/**
 * A screen with its view model and its view binding. The binding lives from onCreateView to
 * onDestroyView; subclasses set their views up in viewInitialization.
 */
abstract class BaseFragment<VM, B : ViewBinding?> : Fragment() {

    abstract val viewModel: VM

    var _binding: B? = null

    abstract fun getBindingView(inflater: LayoutInflater, container: ViewGroup?): B

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = getBindingView(inflater, container)
        return _binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewInitialization(view)
        onPreparationFinished(view)
        (viewModel as? BaseViewModel)?.let { vm ->
            viewLifecycleOwner.lifecycleScope.launch { vm.flowToast.collect { showToast(it) } }
            viewLifecycleOwner.lifecycleScope.launch { vm.flowClose.collect { if (it) close() } }
        }
    }

    open fun viewInitialization(view: View) {}

    open fun onPreparationFinished(view: View) {}

    override fun onResume() {
        super.onResume()
        initStatusAndNavigationBar()
    }

    /** A colour resource for the status bar, used when no parsed colour is given. */
    open fun statusBarColor(): Int? = null

    /** Colours (not resources) for the status and navigation bars; null keeps the current one. */
    open fun statusBarParsedColor(): Int? = null
    open fun navigationBarParsedColor(): Int? = null

    fun initStatusAndNavigationBar() {
        val window = activity?.window ?: return
        (statusBarParsedColor() ?: statusBarColor()?.let { ContextCompat.getColor(requireContext(), it) })
            ?.let { window.statusBarColor = it }
        navigationBarParsedColor()?.let { window.navigationBarColor = it }
    }

    fun showToast(message: String) {
        Toast.makeText(context ?: return, message, Toast.LENGTH_SHORT).show()
    }

    open fun showLoading(show: Boolean) {
        (activity as? BaseActivity<*, *>)?.showLoading(show)
    }

    /** The tag the screen is added under: its class name, which lookups by class name match. */
    fun fragmentTag(): String = javaClass.name

    /** Observers that follow the view's lifecycle. */
    fun addLifecycleObservers(vararg observers: LifecycleObserver) =
        observers.forEach { viewLifecycleOwner.lifecycle.addObserver(it) }

    fun removeLifecycleObservers(vararg observers: LifecycleObserver) =
        observers.forEach { viewLifecycleOwner.lifecycle.removeObserver(it) }

    /** Leaves the screen: pops it from the back stack, or removes it when it was not stacked. */
    open fun close() {
        if (parentFragmentManager.backStackEntryCount > 0) parentFragmentManager.popBackStack()
        else parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
    }

    /** Puts the fragment into the activity's container, added or in place of what is there. */
    fun addFragments(
        activity: FragmentActivity,
        fragment: Fragment,
        containerId: Int,
        addToBackStack: Boolean = false,
        allowStateLoss: Boolean = false,
        withAnimation: Boolean = true,
        replace: Boolean = false
    ) {
        val transaction = activity.supportFragmentManager.beginTransaction()
        if (withAnimation) transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
        if (replace) transaction.replace(containerId, fragment, fragment.javaClass.name)
        else transaction.add(containerId, fragment, fragment.javaClass.name)
        if (addToBackStack) transaction.addToBackStack(fragment.javaClass.name)
        if (allowStateLoss) transaction.commitAllowingStateLoss() else transaction.commit()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
