/*
 * Completes the Maybe at once without emitting any bitmap; every subscriber of the shared
 * EMPTY_BITMAP instance gets only completion.
 */
package com.nordavan.camera.data

import android.graphics.Bitmap
import io.reactivex.MaybeEmitter
import io.reactivex.MaybeOnSubscribe

internal class EmptyBitmapEmitter : MaybeOnSubscribe<Bitmap> {
    override fun subscribe(emitter: MaybeEmitter<Bitmap>) {
        emitter.onComplete()
    }

    companion object {
        val EMPTY_BITMAP = EmptyBitmapEmitter()
    }
}
