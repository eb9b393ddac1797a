/*
 * Gives activities a view binding and one shared loading spinner. Subclasses supply the binding
 * through getBindingView, which runs once in onCreate before the content view is set.
 */
package com.seltafen.fitness.ui.core

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding

/** An activity with its view model and view binding, and a loading indicator over its content. */
abstract class BaseActivity<VM, B : ViewBinding> : AppCompatActivity() {

    abstract val viewModel: VM

    /**
     * Assigned in onCreate; reading it before that throws, because it is lateinit.
     */
    lateinit var binding: B

    abstract fun getBindingView(inflater: LayoutInflater): B

    private var loader: ProgressBar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = getBindingView(layoutInflater)
        setContentView(binding.root)
    }

    fun showLoading(show: Boolean) {
        // The spinner is created on the first call and added once, centred over the content; later
        // calls only change its visibility.
        val loader = loader ?: ProgressBar(this).also {
            loader = it
            val size = FrameLayout.LayoutParams.WRAP_CONTENT
            addContentView(it, FrameLayout.LayoutParams(size, size, Gravity.CENTER))
        }
        loader.visibility = if (show) View.VISIBLE else View.GONE
    }
}
