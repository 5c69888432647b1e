/*
 * A grid fragment base: subclasses choose the video stream and the column count, and this class
 * handles the rest. The order is onAttach injecting videosRepository, then onViewCreated building
 * the grid and VideosAdapter and subscribing to loadVideos() when no listed permission is denied.
 * onActivityResult can subscribe again, and onDestroyView disposes the stored subscription. Each
 * emitted list goes to the adapter, and the empty view is toggled from that list.
 */
package com.nordavan.camera.ui.galery.injector

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import com.google.android.material.snackbar.Snackbar
import com.nordavan.camera.R
import com.nordavan.camera.RumbleApp
import com.nordavan.camera.ui.base.SpacingItemDecoration
import com.nordavan.camera.data.VideoItem
import com.nordavan.camera.data.VideoRepository
import com.nordavan.camera.ui.permissions.PermissionChecker
import com.nordavan.camera.ui.rumblevideoplayer.RumbleVideoPlayerActivity
import com.nordavan.camera.ui.videoplayer.VideoPlayerActivity
import com.nordavan.camera.utils.dpToPx
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import timber.log.Timber
import kotlinx.android.synthetic.main.all_videos_fragment.*

abstract class BaseVideosFragment : Fragment() {

    interface OnItemClickListener {
        fun onItemClick(item: VideoItem)
    }

    companion object {
        private val PERMISSIONS = arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
    }

    @Inject
    lateinit var videosRepository: VideoRepository

    // Built on first use in onViewCreated, by which point the fragment is attached, so activity is
    // set.
    private val permissionsHelper by lazy(LazyThreadSafetyMode.NONE) {
        PermissionChecker(activity)
    }

    private var adapter: VideosAdapter? = null

    private var disposable: Disposable? = null

    // Read once per instance, so the layout manager and the spacing decoration always get the same
    // column count.
    private val spanCount: Int by lazy(LazyThreadSafetyMode.NONE) {
        getColumnCount()
    }

    abstract fun getColumnCount(): Int

    abstract fun loadVideos(): Observable<List<VideoItem>>

    // Injection must happen here, before onViewCreated, because loadVideos reads the lateinit
    // videosRepository, which throws if it is still unset.
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (context.applicationContext as RumbleApp)
            .appComponent
            .inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.all_videos_fragment, container, false)
    }

    // Disposing here stops a late emission from touching list or emptyView once the view is gone.
    override fun onDestroyView() {
        disposable?.dispose()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val context = view.context

        list.layoutManager = GridLayoutManager(context, spanCount)
        // The 8dp gap is converted to pixels for the screen density, and the decoration is given
        // the same span count as the grid.
        list.addItemDecoration(SpacingItemDecoration(spanCount, view.dpToPx(8f).toInt()))

        adapter = VideosAdapter(object : OnItemClickListener {
            override fun onItemClick(item: VideoItem) {
                Timber.d("onClick(): %s", item)
                // fid is checked first, so an item with fid set opens RumbleVideoPlayerActivity
                // even while progress is non-null. Otherwise a non-null progress only shows the
                // snackbar, and anything else opens VideoPlayerActivity.
                if (item.fid) {
                    startActivity(
                        RumbleVideoPlayerActivity.createIntent(
                            getContext()!!,
                            item.videoUri.toString()
                        )
                    )
                } else if (item.progress != null) {
                    Snackbar.make(view, "Uploading please wait!", Snackbar.LENGTH_LONG).show()
                } else {
                    startActivity(VideoPlayerActivity.newIntent(context, item.videoUri.toString()))
                }
            }
        })
        list.adapter = adapter

        // Videos are only loaded when no storage permission is missing
        if (!permissionsHelper.anyDenied(*PERMISSIONS)) {
            // The stream is read on the io scheduler and delivered on the main thread. Each
            // emitted list replaces the adapter contents, and an empty list, for example zero
            // items, makes emptyView VISIBLE. Errors are only printed, so the grid keeps what it
            // last showed.
            disposable = loadVideos()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ videoItems ->
                    adapter!!.submitItems(videoItems)
                    emptyView.visibility = if (videoItems.isEmpty()) View.VISIBLE else View.GONE
                }, {
                    it.printStackTrace()
                })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Request code 2 returning RESULT_CANCELED runs the same load as onViewCreated. It skips
        // the permission check and overwrites the stored disposable.
        if (requestCode == 2 && resultCode == Activity.RESULT_CANCELED
        ) {
            disposable = loadVideos()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ videoItems ->
                    adapter!!.submitItems(videoItems)
                    emptyView.visibility = if (videoItems.isEmpty()) View.VISIBLE else View.GONE
                }, {
                    it.printStackTrace()
                })
        }
    }
}
