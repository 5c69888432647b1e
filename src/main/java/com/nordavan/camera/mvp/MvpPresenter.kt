package com.nordavan.camera.mvp

/**
 * Presenter bound to a single view between an attach call and a detach call.
 */
interface MvpPresenter<in V : MvpView> {

    /**
     * Set the view to which the presenter attaches
     *
     * @param view View to be attached
     */
    fun attach(view: V)

    /**
     * Detaches the view from presenter
     */
    fun detach()
}
