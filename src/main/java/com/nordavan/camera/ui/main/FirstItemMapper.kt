package com.nordavan.camera.ui.main

import com.nordavan.camera.data.VideoItem
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

/**
 * Emits the first video of the list, or nothing when the list is empty.
 */
internal object FirstItemMapper : Function<List<VideoItem>, ObservableSource<out VideoItem>> {
    /**
     * Used with flatMap, so an empty list adds nothing to the stream instead of an item.
     */
    override fun apply(list: List<VideoItem>): ObservableSource<out VideoItem> {
        return when {
            list.isNotEmpty() -> Observable.just(list[0])
            else -> Observable.empty()
        }
    }
}
