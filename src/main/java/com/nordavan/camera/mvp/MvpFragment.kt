/*
 * Fragment base that ties the presenter to the view lifecycle: it is created and attached in
 * onViewCreated and detached in onDestroyView, so each recreated view gets a new presenter.
 */
package com.nordavan.camera.mvp

import android.os.Bundle
import android.view.View
import com.nordavan.camera.ui.base.BaseFragment

abstract class MvpFragment<V : MvpView, out P : MvpPresenter<V>> : BaseFragment(), MvpView {

    abstract fun createPresenter(): P

    abstract fun setupViews()

    private lateinit var presenter: P

    @Suppress("UNCHECKED_CAST")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()

        presenter = createPresenter()
        presenter.attach(this as V)
    }

    override fun onDestroyView() {
        // Detach runs before super, where BaseFragment unbinds the views and releases resources.
        presenter.detach()
        super.onDestroyView()
    }
}
