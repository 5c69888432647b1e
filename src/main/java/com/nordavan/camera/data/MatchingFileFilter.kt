/*
 * Keeps only uploads whose mediaFile equals the file given at construction, as decided by equals.
 */
package com.nordavan.camera.data

import com.nordavan.camera.data.di.FileUpload
import io.reactivex.functions.Predicate

internal class MatchingFileFilter(private val file: MediaFile) : Predicate<FileUpload> {
    override fun test(it: FileUpload): Boolean {
        return it.mediaFile == file
    }
}
