/*
 * Backs the video grid. submitItems turns a new list into a DiffUtil result on the computation
 * scheduler, then replaces the held list and dispatches the changes on the main thread. Each
 * VideoViewHolder loads its thumbnail on the io scheduler and keeps that subscription so
 * onViewRecycled can cancel it. An item's identity is its videoUri, which is used both for stable
 * ids and for the diff.
 */
package com.nordavan.camera.ui.galery.injector

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.mikhaellopez.circularprogressbar.CircularProgressBar
import com.nordavan.camera.R
import com.nordavan.camera.data.VideoItem
import com.nordavan.camera.utils.getVideoThumbnail
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber
import java.util.ArrayList

class VideosAdapter(
    private val listener: BaseVideosFragment.OnItemClickListener) : RecyclerView.Adapter<VideosAdapter.VideoViewHolder>() {

    /**
     * Only changed in submitItems' main-thread callback, so getItemCount and binding always see
     * the list the last dispatch described.
     */
    private val items: MutableList<VideoItem> = ArrayList()

    private var diffDisposable: Disposable? = null

    init {
        // With stable ids, RecyclerView can match views to items across updates. The ids come from
        // getItemId below.
        setHasStableIds(true)
    }

    override fun getItemCount(): Int = items.size

    override fun getItemId(position: Int): Long {
        // The id is the videoUri hash widened to Long, so it agrees with areItemsTheSame, which
        // also compares videoUri.
        return items[position].videoUri.hashCode().toLong()
    }

    override fun onBindViewHolder(holder: VideoViewHolder, position: Int) {
        holder.bind(items[position], listener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.all_videos_item, parent, false)
        return VideoViewHolder(view)
    }

    /**
     * Cancels a thumbnail load still running, so a late bitmap cannot land on a holder that has
     * since been bound to another item.
     */
    override fun onViewRecycled(holder: VideoViewHolder) {
        holder.getBindDisposable()?.dispose()
        super.onViewRecycled(holder)
    }

    // The diff is computed off the main thread; the list is swapped on the main thread
    fun submitItems(newItems: List<VideoItem>) {
        // Cancels a diff still in progress. Its result is never applied, so two quick calls end
        // with the second list shown.
        diffDisposable?.dispose()

        diffDisposable = Single.fromCallable {
            DiffUtil.calculateDiff(object : DiffUtil.Callback() {
                override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                    // Uses VideoItem equality. A same-uri item whose progress goes from 40 to 50
                    // is reported as changed and rebound.
                    return items[oldItemPosition] == newItems[newItemPosition]
                }

                override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                    // Items with equal videoUri count as the same entry, so they are updated or
                    // moved rather than removed and inserted.
                    return items[oldItemPosition].videoUri == newItems[newItemPosition].videoUri
                }

                override fun getNewListSize(): Int {
                    return newItems.size
                }

                override fun getOldListSize(): Int {
                    return items.size
                }
            })
        }
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                items.clear()
                // The backing list must hold the new items before dispatch. RecyclerView queries
                // counts and binds while handling the notifications.
                items.addAll(newItems)
                result.dispatchUpdatesTo(this)
            }, { e ->
                Timber.e(e, "setItems()")
            })
    }

    class VideoViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val thumbView: ImageView = view.findViewById(R.id.thumb)
        private val durationView: TextView = view.findViewById(R.id.txtDuration)
        private val progressContainer = view.findViewById<View>(R.id.progressContainer)
        private val uploadProgress: CircularProgressBar = view.findViewById(R.id.uploadProgress)
        private val progressPercent = view.findViewById<TextView>(R.id.txtProgress)
        private val uploadedIcon: ImageView = view.findViewById(R.id.imgUploaded)

        /**
         * Holds the thumbnail subscription from the latest bind, which the adapter reads through
         * getBindDisposable when recycling.
         */
        private var bindDisposable: Disposable? = null

        fun getBindDisposable() = bindDisposable

        /**
         * Sets every view from item on each bind. Recycled holders carry the previous item's
         * state, so none of these steps may be skipped.
         */
        fun bind(item: VideoItem, listener: BaseVideosFragment.OnItemClickListener) {
            // Thumbnail is loaded in the background; no thumbnail completes without a value
            bindDisposable = Maybe.create<Bitmap> { e ->
                val bitmap = try {
                    // Only NumberFormatException becomes a null bitmap here. Any other exception
                    // reaches the error callback, where it is printed and the old image stays.
                    getVideoThumbnail(thumbView.context, item.videoUri)
                } catch (ex: NumberFormatException) {
                    Timber.e(ex)
                    null
                }
                // Without a bitmap the Maybe completes empty, and thumbView is cleared.
                bitmap?.let {
                    e.onSuccess(it)
                } ?: e.onComplete()
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ bitmap ->
                    thumbView.setImageBitmap(bitmap)
                }, {
                    it.printStackTrace()
                }, {
                    thumbView.setImageDrawable(null)
                })

            // The listener fires on the thumbnail only, not on the whole row.
            thumbView.setOnClickListener {
                listener.onItemClick(item)
            }

            durationView.text = item.duration

            val currentProgress = item.progress
            when {
                // Both null and 100 hide the overlay. A value such as 42 shows it, with the bar at
                // 42f and the text built from R.string.progress_ with 42.
                currentProgress == null || currentProgress == 100 -> {
                    progressContainer.visibility = View.GONE
                }
                else -> {
                    progressContainer.visibility = View.VISIBLE
                    uploadProgress.progress = currentProgress.toFloat()
                    progressPercent.text = progressPercent.resources.getString(
                        R.string.progress_,
                        currentProgress
                    )
                }
            }

            // The uploaded icon follows fid alone, independently of progress.
            uploadedIcon.visibility = if (item.fid) View.VISIBLE else View.GONE
        }
    }
}
