package com.nordavan.camera.ui.profile.userinfo

import com.google.gson.m_2
import f.a.b
import f.a.d_2
import f.a.f0.h_2

/**
 * Succeeds only when the "return" check holds. Otherwise it fails with an Exception built from the
 * "error"/"msg" fields, which showError displays.
 */
internal object PasswordResponseMapper : h_2<m_2, d_2> {
    override fun apply(response: m_2): d_2 {
        return when {
            response.b("return") -> b.b()
            else -> {
                val error = response.a("error")
                    .d()
                    .a("msg")
                    .g()

                b.a(Exception(error))
            }
        }
    }
}
