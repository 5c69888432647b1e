/*
 * A grid fragment that shows the videos from videosRepository.rumbleVideos. BaseVideosFragment
 * does the layout, loading and clicks. This subclass only supplies the source, the column count
 * and the root view id.
 */
package com.nordavan.camera.ui.galery.injector

import android.os.Bundle
import android.view.View
import com.nordavan.camera.R
import com.nordavan.camera.data.VideoItem
import io.reactivex.Observable

class RumbleVideosFragment : BaseVideosFragment() {

    companion object {
        /**
         * The count is stored under "column-count" so that getColumnCount can read it back. A
         * fragment built without arguments throws there.
         */
        fun newInstance(columnCount: Int): BaseVideosFragment {
            return RumbleVideosFragment().apply {
                arguments = Bundle().apply {
                    putInt("column-count", columnCount)
                }
            }
        }
    }

    override fun getColumnCount(): Int = arguments!!.getInt("column-count")

    override fun loadVideos(): Observable<List<VideoItem>> {
        return videosRepository.rumbleVideos
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.id = R.id.rumble_recycler
    }
}
