package com.nordavan.camera.ui.profile.userinfo

import f.a.f0.f_2

/**
 * Error consumer for the stored-user load in attachView(). The displayed info stays unchanged.
 */
internal object ErrorLogConsumer : f_2<Throwable> {
    override fun accept(error: Throwable) {
        m.a.a.a(error, "attachView()")
    }
}
