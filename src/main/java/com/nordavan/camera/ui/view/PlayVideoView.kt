/*
 * Plays one video with a trim range: a range seek bar picks the start and end, a strip of
 * thumbnails shows frames, and a red marker slides across the bar during playback. setVideoUri
 * loads the video, and the prepared callback then sizes the view, reads the duration, builds the
 * seek bar once and starts thumbnail extraction. Taps go through togglePlayback, which moves
 * playerState among Stopped, Playing, Paused and Completed and starts or cancels the marker
 * animator and the progress poll. All positions are milliseconds, shared by the range listener,
 * the animator and the poll.
 */
package com.nordavan.camera.ui.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.AnimatedVectorDrawable
import android.media.MediaPlayer
import android.net.Uri
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.VideoView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.ButterKnife
import com.nordavan.camera.R
import com.nordavan.camera.thumbs.ThumbnailAdapter
import com.nordavan.camera.utils.DisplayUtils
import com.nordavan.camera.utils.KeyedDelayedPoster
import com.nordavan.camera.utils.ScreenSizes
import com.nordavan.camera.utils.SpacingDecoration
import com.nordavan.camera.utils.VideoFrameExtractor
import timber.log.Timber

class PlayVideoView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {
    /**
     * Shown on the fab once playback starts or resumes; pauseDrawable is shown when playback
     * stops, pauses or completes.
     */
    private val playDrawable = context.getDrawable(R.drawable.btn_play_pause_anim)!!
            as AnimatedVectorDrawable

    private val pauseDrawable = context.getDrawable(R.drawable.btn_pause_play_anim)!!
            as AnimatedVectorDrawable

    /**
     * Found on first use, which in init comes after the layout is inflated; NONE skips locking, so
     * these must be read on the main thread.
     */
    val videoView by lazy(LazyThreadSafetyMode.NONE) { findViewById<VideoView>(R.id.videoView) }
    private val fab by lazy(LazyThreadSafetyMode.NONE) { findViewById<ImageButton>(R.id.fab) }
    private val videoThumbRecyclerView by lazy(LazyThreadSafetyMode.NONE) { findViewById<RecyclerView>(R.id.video_frames_recyclerView) }
    private val seekBarLayout by lazy(LazyThreadSafetyMode.NONE) { findViewById<LinearLayout>(R.id.seekBarLayout) }
    private val redProgressIcon by lazy(LazyThreadSafetyMode.NONE) { findViewById<ImageView>(R.id.positionIcon) }
    /**
     * Tied to the looper of the thread that builds the view, so progressUpdater runs on that
     * thread.
     */
    private val handler = Handler()
    private var rangeSeekBar: RangeSeekBar? = null

    private var videoUri : Uri? = null

    private var rangeDragging = false
    private var restoreState = false

    private var progressAnimator: ValueAnimator? = null

    /**
     * Trim bounds in absolute video time: the bar's value plus offsetPosition.
     */
    var startPosition: Long = 0
    var endPosition: Long = 0
    private var videoDuration: Int = 0

    private var seekBarWidth: Int = 0
    private var thumbPadding: Int = 0
    /**
     * Where the next marker animation begins; reset to startPosition on every range change and
     * when playback reaches endPosition.
     */
    private var playPosition : Long = 0
    /**
     * Bar pixels per millisecond of video, e.g. a 900 px bar over a 9000 ms video gives 0.1.
     */
    private var pixelsPerMillis: Float = 0f
    private var offsetPosition: Long = 0
    /**
     * Stays 0 until setupRangeSeekBar sets it to 7.
     */
    private var frameCount: Int = 0

    private var frameAdapter: ThumbnailAdapter? = null

    private val rangeListener: RangeSeekBar.OnRangeSeekBarChangeListener

    private val progressUpdater: Runnable

    init {
        LayoutInflater.from(context).inflate(R.layout.play_video_view, this, true)
        ButterKnife.bind(this, this)
        thumbPadding = DisplayUtils.dpToPx(context, 25)
        // Screen width minus 25 dp of padding on each side and a further 20 dp.
        seekBarWidth = ScreenSizes.getWidth(context) - thumbPadding * 2 - DisplayUtils.dpToPx(context, 20)

        fab.setImageDrawable(pauseDrawable)
        pauseDrawable.start()

        // The duration and video size are only known once the player is prepared, so all setup
        // that needs them happens here.
        videoView.setOnPreparedListener { mp: MediaPlayer ->
            mp.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT)
            val lp = videoView.layoutParams
            val videoWidth: Int = mp.videoWidth
            val videoHeight: Int = mp.videoHeight

            val screenWidth = ScreenSizes.getWidth(context)
            val screenHeight = ScreenSizes.getHeight(context)

            // Check for a portrait video.
            if (videoHeight > videoWidth) {
                lp.width = screenWidth
                lp.height = screenHeight
            } else {
                lp.width = screenWidth
                // Keep the video's aspect ratio at full screen width.
                lp.height = (lp.width * (videoHeight.toFloat() / videoWidth)).toInt()
            }

            videoView.layoutParams = lp

            videoDuration = videoView.duration

            if (restoreState == false) {
                seekTo(playPosition)
            } else {
                restoreState = false
                seekTo(playPosition)
            }
            // Must run before loadThumbnails, because it sets frameCount to 7; without it, 0
            // frames would be requested.
            setupRangeSeekBar()
            loadThumbnails(context, videoUri!!, frameCount, 0, videoDuration.toLong())
        }

        // Rewinds to the trim start. CompletedState makes the next toggle resume with start().
        videoView.setOnCompletionListener {
            seekTo(startPosition)
            playerState = CompletedState
            redProgressIcon.visibility = View.GONE
            fab.setImageDrawable(pauseDrawable)
            pauseDrawable.start()
        }

        frameAdapter = ThumbnailAdapter(context)
        videoThumbRecyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        videoThumbRecyclerView.adapter = frameAdapter

        setOnClickListener { togglePlayback() }

        rangeListener = object : RangeSeekBar.OnRangeSeekBarChangeListener {
            override fun onRangeSeekBarValuesChanged(bar: RangeSeekBar?, minValue: Long, maxValue: Long, action: Int, isMin: Boolean, pressedThumb: RangeSeekBar.Thumb?) {
                // The bar reports values relative to its own range, so offsetPosition is added to
                // get video time.
                startPosition = minValue + offsetPosition
                playPosition = startPosition
                endPosition = maxValue + offsetPosition
                // A paused video resumes from the new start, where the bar leaves it.
                if (playerState is PausedState) playerState = PausedState(startPosition.toInt())

                when (action) {
                    MotionEvent.ACTION_DOWN -> {
                        rangeDragging = false
                    }

                    MotionEvent.ACTION_UP -> {
                        rangeDragging = false
                        seekTo(startPosition)
                    }

                    // While a thumb is dragged, the video seeks to that thumb so the visible frame
                    // follows it; on release, it goes back to the start.
                    MotionEvent.ACTION_MOVE -> {
                        rangeDragging = true

                        if (pressedThumb == RangeSeekBar.Thumb.MIN) {
                            seekTo(startPosition)
                        } else {
                            seekTo(endPosition)
                        }
                    }
                }

                rangeSeekBar!!.setValues(startPosition, endPosition)
            }

        }

        // A single Runnable instance, so handler.removeCallbacks can find and drop every pending
        // post of it.
        progressUpdater = Runnable { checkProgress() }
    }

    /**
     * An IllegalArgumentException from toggling is logged instead of reaching the
     * caller.
     */
    fun onPlayClicked() {
        try {
            togglePlayback()
        } catch (ex: IllegalArgumentException) {
            Timber.e(ex)
        }
    }

    fun setRestoreState(restoreState: Boolean) {
        this.restoreState = restoreState
    }

    fun setVideoUri(videoUri: Uri) {
        this.videoUri = videoUri

        videoView.setVideoURI(videoUri)
        videoView.requestFocus()
    }

    /**
     * The first prepare sets the range to the whole video; later prepares keep the bar and the
     * range as they are.
     */
    private fun setupRangeSeekBar() {
        if (rangeSeekBar != null) {
            return  // Only create one.
        }

        startPosition = 0
        frameCount = 7
        endPosition = videoDuration.toLong()
        videoThumbRecyclerView.addItemDecoration(SpacingDecoration(thumbPadding, frameCount))

        rangeSeekBar = RangeSeekBar(context, startPosition, endPosition)
        rangeSeekBar!!.setSelectedMinValue(startPosition)
        rangeSeekBar!!.setSelectedMaxValue(endPosition)
        rangeSeekBar!!.setValues(startPosition, endPosition)
        rangeSeekBar!!.minShootTime = 3000L
        rangeSeekBar!!.isNotifyWhileDragging = true
        rangeSeekBar!!.setOnRangeSeekBarChangeListener(rangeListener)

        seekBarLayout.addView(rangeSeekBar)

        // Assumes a nonzero duration; a 0 ms video would divide by zero here.
        pixelsPerMillis = 1f * seekBarWidth / (endPosition - startPosition)
    }

    /**
     * Starts in StoppedState and changes only inside this class.
     */
    var playerState: PlayerState = StoppedState
        private set

    private fun cancelProgressAnimation() {
        redProgressIcon.clearAnimation()

        // Pending progress checks are removed even when the animator has already ended.
        handler.removeCallbacks(progressUpdater)
        // Only a running animator is cancelled; a finished one is left alone.
        progressAnimator?.let {
            if (it.isRunning) {
                it.cancel()
            }
        }
    }

    /**
     * Leaving the screen ends the progress checks and the marker's animation.
     */
    override fun onDetachedFromWindow() {
        cancelProgressAnimation()
        super.onDetachedFromWindow()
    }

    /**
     * Each branch returns the new state, which becomes playerState.
     */
    private fun togglePlayback() {
        playerState = when (playerState) {
            StoppedState -> {
                videoView.start()
                startPlayback()
                fab.setImageDrawable(playDrawable)
                playDrawable.start()
                PlayingState
            }
            PlayingState -> {
                videoView.pause()
                cancelProgressAnimation()
                fab.setImageDrawable(pauseDrawable)
                pauseDrawable.start()
                // Stores the position so the next toggle can resume from it; the range listener
                // may later replace it with the new trim start.
                PausedState(videoView.currentPosition)
            }
            is PausedState -> {
                videoView.seekTo((playerState as PausedState).position)
                videoView.start()
                playPosition = (playerState as PausedState).position.toLong()
                startPlayback()
                fab.setImageDrawable(playDrawable)
                playDrawable.start()
                PlayingState
            }
            // The completion listener has already sought to startPosition, so start() plays from
            // there.
            CompletedState -> {
                videoView.start()
                startPlayback()
                fab.setImageDrawable(playDrawable)
                playDrawable.start()
                PlayingState
            }
        }
    }

    /**
     * The marker moves by changing its left margin, not through a view animation.
     */
    private fun startProgressAnimation() {
        if (redProgressIcon.visibility == View.GONE) {
            redProgressIcon.visibility = View.VISIBLE
        }

        val redParams = redProgressIcon.layoutParams as FrameLayout.LayoutParams

        // Maps play and end positions to pixels, e.g. padding 75, 0.1 px/ms, play 3000 and end
        // 9000 animate from 375 to 975.
        progressAnimator = ValueAnimator.ofInt((thumbPadding + (playPosition - offsetPosition) * pixelsPerMillis).toInt(),
                (thumbPadding + (endPosition - offsetPosition) * pixelsPerMillis).toInt())
                .setDuration(endPosition - offsetPosition - (playPosition - offsetPosition))

        progressAnimator!!.interpolator = LinearInterpolator()
        progressAnimator!!.addUpdateListener { animation ->
            val value = animation.animatedValue as Int
            redParams.leftMargin = value
            redProgressIcon.layoutParams = redParams
        }

        progressAnimator!!.start()
    }

    /**
     * Cancels first, so an earlier animator and queued check do not overlap with the new ones.
     */
    private fun startPlayback() {
        cancelProgressAnimation()
        startProgressAnimation()
        handler.post(progressUpdater)
    }

    /**
     * Reposts itself with no delay until the player reaches endPosition, so the check runs on
     * every pass of the message loop.
     */
    private fun checkProgress() {
        if (videoView.currentPosition >= endPosition) {
            playPosition = startPosition
            cancelProgressAnimation()
            // The stop steps run only while the player is still playing; either way the marker and
            // the poll are halted.
            if (videoView.isPlaying) {
                playerState = StoppedState
                seekTo(playPosition)
                videoView.pause()
                fab.setImageDrawable(pauseDrawable)
                pauseDrawable.start()
                redProgressIcon.visibility = View.GONE
            }
        } else {
            handler.post(progressUpdater)
        }
    }

    /**
     * For example, with a 9000 ms video, the range 0..9000 gives false and 1000..9000 gives true.
     */
    fun isTrimmed(): Boolean = (endPosition - startPosition) < videoDuration

    private fun loadThumbnails(context: Context, uri: Uri, frameCount: Int, start: Long, end: Long) {
        // Skipped when the adapter already holds thumbnails, so a second prepare does not add them
        // twice.
        if (frameAdapter!!.itemCount == 0) {
            VideoFrameExtractor.extractFrames(context, uri, frameCount, start, end) { bitmap, pts ->
                if (bitmap != null) {
                    KeyedDelayedPoster.post("", Runnable { frameAdapter!!.addThumbnail(bitmap) }, 0L)
                }
            }
        }
    }

    fun seekTo(position: Long) {
        // VideoView.seekTo takes int milliseconds, so the position is narrowed to Int.
        videoView.seekTo(position.toInt())
    }

}
