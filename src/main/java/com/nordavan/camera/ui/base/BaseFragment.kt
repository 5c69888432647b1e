/*
 * Fragment base that inflates the layout from getLayoutId and binds ButterKnife views to it. When
 * the view is destroyed, it unbinds them and then calls releaseResources, an empty hook that
 * subclasses can override.
 */
package com.nordavan.camera.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import butterknife.ButterKnife
import butterknife.Unbinder

abstract class BaseFragment: Fragment() {

    private lateinit var unbinder: Unbinder

    protected abstract fun getLayoutId(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false).also {
            // The unbinder is only assigned here, so onDestroyView depends on onCreateView having
            // run first.
            unbinder = ButterKnife.bind(this, it)
        }
    }

    override fun onDestroyView() {
        unbinder.unbind()
        releaseResources()
        super.onDestroyView()
    }

    open fun releaseResources() {}
}
