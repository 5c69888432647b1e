/*
 * Activity base that builds its presenter in onCreate, after setupViews, and attaches itself as
 * the view. It detaches the presenter in onDestroy before the superclass runs.
 */
package com.nordavan.camera.mvp

import android.os.Bundle
import com.nordavan.camera.ui.base.BaseActivity

@Suppress("UNCHECKED_CAST")
abstract class MvpActivity<V : MvpView, out P : MvpPresenter<V>> : BaseActivity(), MvpView {

    abstract fun createPresenter(): P

    private lateinit var presenter: P

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupViews()

        presenter = createPresenter()
        // The unchecked cast holds only if each subclass implements V.
        presenter.attach(this as V)
    }

    override fun onDestroy() {
        presenter.detach()
        super.onDestroy()
    }

    abstract fun setupViews()
}
